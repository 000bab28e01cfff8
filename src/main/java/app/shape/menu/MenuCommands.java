/*
 * Carries out window-menu commands chosen by numeric id through superPerform, and the restore path
 * through doSpecial with a caller-supplied document. Before it dispatches, superPerform ends
 * editing in the current document and, in mode 0, stops a shape view that is in edit mode 1.
 * Pairing goes through swapSelected: with exactly two windows of the active window's kind it picks
 * the partner directly, and otherwise it asks through a WindowSelectDialog. It refuses to pair
 * when either side has an editing grid or a chart control. restoreEntries shows a
 * MultiWindowSelectDialog and unhides the windows the user picks; exchangeShapes pairs two windows
 * chosen by index.
 */
package app.shape.menu;

import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionInfo;
import emo.system.DocWindowManager;
import emo.system.MessageBox;
import app.dialog.window.ArrangeWindowsDialog;
import app.dialog.window.MultiWindowSelectDialog;
import app.dialog.window.WindowSelectDialog;
import app.sheet.view.SheetView;

import java.util.Vector;

public class MenuCommands extends Methods {
   @Override
   public final boolean superPerform(int command, int subCommand, EMenuItem item, int option, int state) {
      Document2 activeDocument = this.mainControl.getDocumentManager().getCurrent();
      if (activeDocument != null) {
         activeDocument.endEdit(true);
      }

      // Shape editing is stopped only in mode 0 and only when the view reports edit mode 1; in
      // other states it is left running.
      if (this.mainControl.mode == 0) {
         IShapeMediator mediator = this.mainControl.getShapeMediator();
         if (mediator != null) {
            ShapeView view = mediator.getView();
            if (view != null && view.getEditMode() == 1) {
               view.stopEdit();
            }
         }
      }

      switch(command) {
      case 273:
         this.mainControl.newWindow();
         return true;
      case 274:
         // Before arranging, the active sheet of each visible binder is released and its frame
         // disposed.
         Vector documents = this.mainControl.getDocumentManager().getVisibleBinders();

         for(int index = 0; index < documents.size(); ++index) {
            SpreadsheetView sheetView = ((Document2)documents.get(index)).getActiveSheet();
            if (sheetView != null) {
               sheetView.release(this.mainControl);
               sheetView.getFrame().dispose();
            }
         }

         // Option 1, 2 and 3 tile with the same number and option 4 tiles with 0; options 2 to 4
         // also clear the pending layout. Any other option tiles with -1 if the active frame is
         // iconified, and otherwise opens ArrangeWindowsDialog.
         switch(option) {
         case 1:
            this.mainControl.getWindowManager().tileWindows(1, false);
            break;
         case 2:
            this.mainControl.getWindowManager().tileWindows(2, false);
            this.mainControl.getWindowManager().setPendingLayout(false);
            break;
         case 3:
            this.mainControl.getWindowManager().tileWindows(3, false);
            this.mainControl.getWindowManager().setPendingLayout(false);
            break;
         case 4:
            this.mainControl.getWindowManager().tileWindows(0, false);
            this.mainControl.getWindowManager().setPendingLayout(false);
            break;
         default:
            if (this.mainControl.getActiveFrame() != null && this.mainControl.getActiveFrame().isIcon()) {
               this.mainControl.getWindowManager().tileWindows(-1, false);
            } else {
               new ArrangeWindowsDialog(this.mainControl, this.mainControl.getMainFrame(), true);
            }
         }

         return true;
      case 275:
         this.mainControl.getWindowManager().setWindowHidden(null, true);
         return true;
      case 276:
         // The entries found here may be windows or records; restoreEntries lets the user pick
         // which of them to unhide.
         Object[] entries = this.mainControl.getWindowManager().findWindows(null, -1, null, true, true);
         this.restoreEntries(null, entries);
         return true;
      case 277:
         this.mainControl.getCommands().execute(19, null);
         return true;
      case 278:
         this.mainControl.getCommands().execute(18, option);
         return true;
      case 686:
         // Acts as a toggle: when getPairs(-1) returns null, pairing starts, and otherwise
         // swapSelected(false) unpairs the windows.
         this.swapSelected(this.mainControl.getWindowManager().getPairs(-1) == null);
         return true;
      case 687:
         // Pair focus is turned on only when state is 1; any other state turns it off.
         this.mainControl.getWindowManager().setPairFocus(-1, state == 1);
         return true;
      case 688:
         this.mainControl.getWindowManager().layoutPairSplit(-1, true);
         return true;
      case 689:
         this.mainControl.getWindowManager().unpairWindows(-1, null);
         return true;
      case 745:
         this.mainControl.getWindowManager().tryCloseWindow(this.mainControl.getWindowManager().activeWindow);
         return true;
      default:
         return false;
      }
   }

   @Override
   public Object doSpecial(int command, int subCommand, Object argument) {
      switch(command) {
      case 276:
         Object[] arguments = (Object[])argument;
         this.restoreEntries((Document2)arguments[0], (Object[])arguments[1]);
         return this;
      default:
         return null;
      }
   }

   /**
    * With enable false it only unpairs. With enable true it needs an active window and at least
    * one other window of the same kind, and otherwise returns without doing anything.
    */
   public void swapSelected(boolean enable) {
      DocWindowManager manager = this.mainControl.getWindowManager();
      ActionInfo active = manager.activeWindow;
      if (!enable) {
         manager.unpairWindows(-1, null);
      } else {
         if (active == null) {
            return;
         }

         ActionInfo[] windows = manager.findWindows(null, active.kind, null, false, false);
         if (windows == null || windows.length < 2) {
            return;
         }

         if (windows.length == 2) {
            // Picks whichever of the two windows is not active; if active matches neither of them,
            // windows[0] is chosen.
            ActionInfo other = active == windows[0] ? windows[1] : windows[0];
            SpreadsheetView firstView = windows[0].document.getActiveSheet();
            SpreadsheetView secondView = windows[1].document.getActiveSheet();
            SheetView firstSheet = null;
            SheetView secondSheet = null;
            // The result of perform(3, null) is used only when both windows return a SheetView;
            // otherwise neither sheet takes part in the chart check.
            Object firstProperty = windows[0].perform(3, null);
            Object secondProperty = windows[1].perform(3, null);
            if (firstProperty instanceof SheetView && secondProperty instanceof SheetView) {
               firstSheet = (SheetView)firstProperty;
               secondSheet = (SheetView)secondProperty;
            }

            // Pairing is refused if either grid is editing or either sheet has a chart control.
            // The code then shows message w11551, clears the selected flags of 686 and 687, sets
            // 687 and 688 to enabled state 16 and refreshes the menu bar, so the menu no longer
            // shows a pairing.
            if ((firstView != null && firstView.getGrid() != null && firstView.getGrid().isEditing() || secondView != null && secondView.getGrid() != null && secondView.getGrid().isEditing()) || (firstSheet != null && firstSheet.getChartControl() != null || secondSheet != null && secondSheet.getChartControl() != null)) {
               MessageBox.show("w11551");
               this.mainControl.panelManager.checkAutoShown(52);
               this.mainControl.getActionManager().setSelectedFlag(686, false);
               this.mainControl.getActionManager().setSelectedFlag(687, false);
               this.mainControl.getActionManager().setEnabledState(687, 16);
               this.mainControl.getActionManager().setEnabledState(688, 16);
               this.mainControl.getMenuBar().refresh();
               return;
            }

            // Only this two-window path marks the layout as pending; the dialog path below pairs
            // without doing so.
            manager.pairWindows(active, other, true);
            manager.setPendingLayout(true);
         } else {
            Vector titles = new Vector(windows.length);
            Vector candidates = new Vector(windows.length);

            // Walks from last to first and skips active, so titles and candidates share indices in
            // reverse order of findWindows. The index the dialog returns can therefore be used
            // directly on candidates.
            for(int index = windows.length; index-- > 0; ) {
               if (windows[index] != active) {
                  titles.add(windows[index].getTitle());
                  candidates.add(windows[index]);
               }
            }

            String[] titleArray = new String[titles.size()];
            titles.toArray(titleArray);
            int selected = (new WindowSelectDialog(this.mainControl.getMainFrame(), titleArray)).getSelectedIndex();
            if (selected >= 0) {
               SpreadsheetView activeView = active.document.getActiveSheet();
               SpreadsheetView selectedView = ((ActionInfo)candidates.get(selected)).document.getActiveSheet();
               SheetView activeSheet = null;
               SheetView selectedSheet = null;
               Object activeProperty = active.perform(3, null);
               Object selectedProperty = ((ActionInfo)candidates.get(selected)).perform(3, null);
               if (activeProperty instanceof SheetView && selectedProperty instanceof SheetView) {
                  activeSheet = (SheetView)activeProperty;
                  selectedSheet = (SheetView)selectedProperty;
               }

               // The same refusal rule as the two-window case, but here only flag 686 is cleared.
               if ((activeView != null && activeView.getGrid() != null && activeView.getGrid().isEditing() || selectedView != null && selectedView.getGrid() != null && selectedView.getGrid().isEditing()) || (activeSheet != null && activeSheet.getChartControl() != null || selectedSheet != null && selectedSheet.getChartControl() != null)) {
                  MessageBox.show("w11551");
                  this.mainControl.getActionManager().setSelectedFlag(686, false);
                  return;
               }

               manager.pairWindows(active, (ActionInfo)candidates.get(selected), true);
            } else {
               // A negative index means nothing was chosen, so the selected mark on 686 is
               // cleared.
               this.mainControl.getActionManager().setSelectedFlag(686, false);
            }

            titles.removeAllElements();
            candidates.removeAllElements();
         }
      }

   }

   private void restoreEntries(Document2 document, Object[] entries) {
      // A null or empty entry array shows no dialog and changes nothing.
      int count = entries != null ? entries.length : 0;
      if (count != 0) {
         String[] titles = new String[count];

         // Entries are either windows or records whose title sits at index 2
         for(int index = 0; index < count; ++index) {
            Object entry = entries[index];
            if (entry instanceof ActionInfo) {
               titles[index] = ((ActionInfo)entry).getTitle();
            } else {
               titles[index] = (String)((Object[])entry)[2];
            }
         }

         // The titles array runs parallel to entries, so each returned index selects the entry at
         // the same position; a null result means nothing is restored.
         int[] selected = (new MultiWindowSelectDialog(this.mainControl.getMainFrame(), titles)).getSelectedIndices();

         int selectedCount = selected != null ? selected.length : 0;

         for(int index = 0; index < selectedCount; ++index) {
            Object entry = entries[selected[index]];
            if (!(entry instanceof ActionInfo)) {
               Object[] record = (Object[])entry;
               // A record entry may match several windows of the given document, and every match
               // is unhidden, from the last one to the first.
               ActionInfo[] windows = this.mainControl.getWindowManager().findWindows(document, -1, record, false, true);

               for(int windowIndex = windows.length; windowIndex-- > 0; this.mainControl.getWindowManager().setWindowHidden(windows[windowIndex], false)) {
               }
            } else {
               this.mainControl.getWindowManager().setWindowHidden((ActionInfo)entry, false);
            }
         }

      }
   }

   public void clearSelection() {
      this.mainControl.getWindowManager().unpairWindows(-1, null);
   }

   /**
    * Always unpairs first, so out-of-range or equal indices, or the lack of an active window,
    * leave the windows unpaired. Indices count from the end of the findWindows result: with
    * windows [A, B, C], first 0 and second 2 pair C with A.
    */
   public void exchangeShapes(int first, int second) {
      this.clearSelection();
      DocWindowManager manager = this.mainControl.getWindowManager();
      ActionInfo active = manager.activeWindow;
      if (active != null) {
         // This search passes true, false for the last two flags, whereas swapSelected passes
         // false, false.
         ActionInfo[] windows = manager.findWindows(null, active.kind, null, true, false);
         if (windows != null && first >= 0 && first < windows.length && second >= 0 && second < windows.length) {
            if (first != second) {
               Vector reversed = new Vector(windows.length);

               for(int index = windows.length - 1; index >= 0; --index) {
                  reversed.add(windows[index]);
               }

               manager.pairWindows((ActionInfo)reversed.get(first), (ActionInfo)reversed.get(second), true);
               reversed.removeAllElements();
            }
         }
      }
   }
}
