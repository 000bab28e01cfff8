/*
 * Lets undo and redo flip a RangeEditHandler between two ranges. Each undo or redo calls execute.
 * It installs the stored range on the handler and keeps the handler's previous range for the next
 * call. In restore mode it also trades a snapshot of row colours and hidden flags with
 * outer.sheet, then reapplies the auto filter. A snapshot covers rows getFrozenRow()+1 through
 * getFrozenColumn() of the stored range.
 */
package app.range.model;

import app.filter.dialog.ConditionState;
import sheet.edit.Command;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;

public class ColorRestoreCommand extends Command {
   private static final long serialVersionUID = 1L;
   /**
    * Range to install on the next execute; after each call it holds the range that was replaced.
    */
   SheetGrid range;
   int rowId;
   boolean restore;
   RangeEditHandler command;
   /**
    * Index 0 holds row getFrozenRow()+1. Both arrays stay null when built by the four-argument
    * constructor, and execute then skips the row restore.
    */
   private boolean[] savedFlags;
   private Color[] savedColors;
   final RangeEditHandler outer;

   public ColorRestoreCommand(RangeEditHandler outer, RangeEditHandler selection, SheetGrid range) {
      super();
      this.outer = outer;
      this.command = selection;
      this.range = range;
      if (range.getFilter() == null) {
         range.setFilter(new ConditionState());
      }

      this.rowId = range.getFilter().getCellIndex();
      this.restore = true;
      if (range != null) {
         int col1 = range.getFrozenRow();
         int col2 = range.getFrozenColumn();
         // Example: getFrozenRow() 3 and getFrozenColumn() 7 give four slots for rows 4 to 7; row
         // 3 itself is not captured.
         this.savedColors = new Color[col2 - col1];

         for(int i = col1 + 1; i <= col2; ++i) {
            this.savedColors[i - col1 - 1] = outer.sheet.getRowColor(i);
         }

         this.savedFlags = new boolean[col2 - col1];

         for(int i = col1 + 1; i <= col2; ++i) {
            this.savedFlags[i - col1 - 1] = outer.sheet.isRowHidden(i);
         }
      }

   }

   ColorRestoreCommand(RangeEditHandler outer, RangeEditHandler selection, SheetGrid range, boolean restore) {
      super();
      this.outer = outer;
      this.range = range;
      ConditionState filter = range != null ? range.getFilter() : null;
      // A filter that already holds a range is replaced by a fresh one bound to this range.
      if (filter != null && filter.getRange() != null) {
         ConditionState copy = new ConditionState();
         copy.setRange(this.range);
         this.range.setFilter(copy);
      }
      this.command = selection;
      this.restore = restore;
   }

   @Override
   public boolean undo() {
      // Undo and redo run the same execute because each call swaps state, so alternating calls
      // reverse each other.
      if (!super.undo()) {
         return false;
      } else {
         this.execute();
         return true;
      }
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         this.execute();
         return true;
      }
   }

   private void execute() {
      SheetGrid range = this.command.getRange();
      if (range == null) {
         return;
      }

      if (this.restore) {
         this.command.setRange(this.range);

         // This range becomes this.range below, where getFilter().getCellIndex() is read, so it
         // needs a filter first.
         if (range.getFilter() == null) {
            range.setFilter(new ConditionState());
         }
         final int frozenRow2 = this.range.getFrozenRow();
         final int frozenColumn2 = this.range.getFrozenColumn();
         final Color[] array = new Color[frozenColumn2 - frozenRow2];
         for (int n = frozenRow2 + 1; n <= frozenColumn2; ++n) {
            array[n - frozenRow2 - 1] = this.outer.sheet.getRowColor(n);
         }
         final boolean[] array2 = new boolean[frozenColumn2 - frozenRow2];
         for (int n2 = frozenRow2 + 1; n2 <= frozenColumn2; ++n2) {
            array2[n2 - frozenRow2 - 1] = this.outer.sheet.isRowHidden(n2);
            // The saved arrays may come from a range of a different size, so each index is checked
            // against their length.
            if (this.savedFlags != null && n2 - frozenRow2 - 1 < this.savedFlags.length) {
               outer.sheet.setRowHidden(n2, this.savedFlags[n2 - frozenRow2 - 1], null);
            }
            if (this.savedColors != null && n2 - frozenRow2 - 1 < this.savedColors.length) {
                outer.sheet.setRowColor(n2, this.savedColors[n2 - frozenRow2 - 1]);
            }
         }
         final SheetModel2 sheet = this.command.getSheet();
         this.range.getFilter().applyAutoFilter(sheet, null, this.range);
         this.range = range;
         this.rowId = this.range.getFilter().getCellIndex();
         this.savedColors = array;
         this.savedFlags = array2;
      } else {
         // Installs a deep copy, so the stored range and the handler's range are separate objects.
         this.command.setRange((SheetGrid) SheetUtils.deepCopy(this.range));
         this.range = range;
      }
      this.outer.sheet.markDirty(0x2000000000L);
   }

}
