/*
 * Runnable that looks up the sheet's entry 14 as a pivot style manager and, when the first
 * selected range starts inside a region it finds, attaches that region's handler to the
 * application's active sheet view. Nothing happens if the manager or selection is missing or
 * empty.
 */
package app.sheet.view;

import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import emo.doors.CellRange;

import java.util.Vector;

class SelectionApplier implements Runnable {
   final SheetView owner;

   SelectionApplier(SheetView owner) {
      this.owner = owner;
   }

   public void run() {
      PivotStyleManager pm = (PivotStyleManager)this.owner.getSheet().findEntry(14);
      Vector vec = this.owner.sheet.getSelectionList();
      if(pm != null && this.owner.sheet != null && vec != null && !vec.isEmpty()) {
         // Only the top-left cell of the first selected range is looked up.
         FormulaEvaluator region = pm.findRegionAt(this.owner.sheet, ((CellRange)vec.get(0)).getStartRow(), ((CellRange)vec.get(0)).getStartColumn());
         SheetView sv = (SheetView)this.owner.getAppContext().getActiveView();
         if(region != null && sv != null) {
            ((FormulaEvaluator)region).getHandler().attach(sv);
         }
      }

   }
}
