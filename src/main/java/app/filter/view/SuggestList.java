/*
 * Shows the suggestions of an AutoCompletePopup owner as a list whose cells are as wide as the
 * current column of the formula bar's sheet view. A mouse press maps its y position to a row,
 * selects that row and cancels the owner. Any selection change is sent to the owner's
 * commitSelection in place of the usual listeners. Mouse movement shows the hovered item as a
 * tooltip, and a press or exit clears it. release drops both references.
 */
package app.filter.view;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EList;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;

import app.sheet.edit2.MergeRegionManager;
import app.dropdown.FormulaBar;
import app.sheet.view.SheetView;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class SuggestList extends JList {
   private static final long serialVersionUID = 1L;
   private AutoCompletePopup owner;
   private SheetCommands sheetRef;

   public SuggestList(AutoCompletePopup owner, SheetCommands sheetRef) {
      this.owner = owner;
      this.sheetRef = sheetRef;
      EList.setColor(this);
      this.setCellRenderer(new EListCellRenderer());
      SheetView sheetView = ((FormulaBar)sheetRef).getEditState();
      SheetModel2 sheetModel = sheetView.getEditTarget();
      // Width of the single column at index getColumnCount, scaled by the sheet's factor;
      // updateCellWidth widens it for merged cells.
      this.setFixedCellWidth(sheetModel.getColumnsWidth(sheetView.getColumnCount(), sheetView.getColumnCount(), sheetModel.getScaleFactor()));
      this.setFixedCellHeight(UIConstants.DPIAdjust(16));
      this.setFont(SheetUtils.getCachedFont(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12)));
      this.enableEvents(56L);
      this.addListSelectionListener(null);
   }

   /**
    * Clamps y to the visible area and divides by the first cell's height. With a height of 16, y =
    * 50 gives row 3, which is capped at the last item. A y below the visible area is moved one
    * cell above its bottom edge.
    */
   public void processMouseEvent(MouseEvent event) {
      int y;
      Rectangle visibleRect;
      int cellHeight;
      int row;
      if (event.getID() == MouseEvent.MOUSE_PRESSED && !EBeanUtilities.isPopupTrigger(event)) {
         visibleRect = this.getVisibleRect();
         cellHeight = this.getCellBounds(0, 0).height;
         y = event.getY();
         if(y < visibleRect.y) {
            y = visibleRect.y;
         } else if(y > visibleRect.y + visibleRect.height) {
            y = visibleRect.y + visibleRect.height - cellHeight;
         }

         row = y / cellHeight;
         if(row < 0) {
            row = 0;
         } else {
            row = Math.min(row, this.getModel().getSize() - 1);
         }

         this.setSelectedIndex(row);
         this.owner.cancel();
         ToolTip.startTip(null, null, -3, 0, 0);
      }

      if (event.getID() == MouseEvent.MOUSE_EXITED) {
         ToolTip.startTip(null, null, -3, 0, 0);
      }

   }

   /**
    * Does not call the superclass, so registered selection listeners are never notified; only the
    * owner reacts.
    */
   protected void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
      this.owner.commitSelection();
   }

   public void processMouseMotionEvent(MouseEvent event) {
      if (event.getID() == MouseEvent.MOUSE_MOVED) {
         this.updateTipAt(event);
      }

   }

   /**
    * Uses a row height of DPIAdjust(15) scaled by the edit view's zoom. At zoom 1.0 with 15
    * pixels, y = 47 gives row 3, capped at the owner's last item. The tip is placed at the
    * pointer's position relative to the edit view on screen. A negative row shows no tip.
    */
   private void updateTipAt(MouseEvent event) {
      float zoom = ((FormulaBar)this.sheetRef).getEditState().getZoom();
      Rectangle visibleRect = this.getVisibleRect();
      int y = event.getY();
      if(y < visibleRect.y) {
         y = visibleRect.y;
      } else if(y > visibleRect.y + visibleRect.height) {
         y = visibleRect.y + visibleRect.height - (int)(UIConstants.DPIAdjust(15) * zoom);
      }

      int row = y / (int)(UIConstants.DPIAdjust(15) * zoom);
      if(row < 0) {
         row = 0;
      } else {
         row = Math.min(row, this.owner.getItemCount() - 1);
         Point pointer = MouseInfo.getPointerInfo().getLocation();
         Point origin = ((FormulaBar)this.sheetRef).getEditState().getLocationOnScreen();
         int tipX = pointer.x - origin.x;
         int tipY = pointer.y - origin.y;
         ToolTip.startTip(((FormulaBar)this.sheetRef).getEditState(), this.owner.getItems()[row], 1000, tipX, tipY);
      }
   }

   /**
    * Defaults to the single column at index getColumnCount. When the cell at (startCol,
    * columnCount) is merged, the width spans the merged area's first to last column.
    */
   public void updateCellWidth() {
      SheetView sheetView = ((FormulaBar)this.sheetRef).getEditState();
      int columnCount = sheetView.getColumnCount();
      int startCol = sheetView.getColumnStart();
      SheetModel2 sheetModel = sheetView.getEditTarget();
      int first = columnCount;
      int last = columnCount;

      // a merged cell widens the list to the whole merged area
      if (sheetModel.getCellStyle(startCol, columnCount) != null
              && sheetModel.getCellStyle(startCol, columnCount).isMerged()) {
         MergeRegionManager mergeRegionManager = (MergeRegionManager) sheetModel.getOperations(2);
         if(mergeRegionManager != null) {
            CellRange range = mergeRegionManager.findMergeAt(startCol, columnCount);
            first = range.getFirstColumn();
            last = range.getLastColumn();
         }

      }
      setFixedCellWidth(sheetModel.getColumnsWidth(first, last, sheetModel.getScaleFactor()));
   }

   /**
    * Drops the owner and sheet references.
    */
   public void release() {
      this.owner = null;
      this.sheetRef = null;
   }
}
