package app.filedialog;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.CellEditor;

class ScrollListener implements AdjustmentListener {
   final FileBrowserPanel owner;

   ScrollListener(FileBrowserPanel panel) {
      this.owner = panel;
   }

   // Scrolling ends any cell editing in progress
   public void adjustmentValueChanged(AdjustmentEvent e) {
      // Each link of the chain is checked for null before the cast, so a pane without a table view
      // is ignored.
      if (this.owner.scrollPane != null && this.owner.scrollPane.getViewport() != null && this.owner.scrollPane.getViewport().getView() != null && this.owner.scrollPane.getViewport().getView() instanceof CellEditorTable) {
         CellEditorTable ct = (CellEditorTable)this.owner.scrollPane.getViewport().getView();
         CellEditor ce = ct.getCellEditor();
         if (ce != null) {
            ce.stopCellEditing();
            // Focus moves to the panel only when an editor was actually stopped.
            this.owner.requestFocus();
         }

      }
   }
}
