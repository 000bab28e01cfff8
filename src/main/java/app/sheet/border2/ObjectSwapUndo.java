/*
 * Undo step for one attribute table of a sheet. The constructor stores the table's toArray state,
 * and undo and redo both swap the stored state with the table's current one. When the active view
 * is editing this sheet, it is also refreshed, shown the table object and given the matching
 * toolbar mode.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.sheet.drawing2.AttributeTable;
import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetModel2;

public class ObjectSwapUndo extends Command {

    private SheetModel2 sheet;
    private int index;
    private Object[] state;

    public ObjectSwapUndo(SheetModel2 sheet, int index) {
        this.sheet = sheet;
        this.index = index;
        AttributeTable table = (AttributeTable) sheet.getAttributeTable(index);
        state = table.toArray();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swap();

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swap();

        return true;
    }

    private void swap() {
        AttributeTable table = (AttributeTable) sheet.getAttributeTable(index);
        // The current state is read before setAttributeState overwrites it, so the next swap can
        // restore it.
        Object[] info = table.toArray();

        sheet.setAttributeState(state, index);
        state = info;

        // Assumes the active view is a SheetView. The cast fails otherwise.
        SheetView view = (SheetView) sheet.getBinder().getApp().getActiveView();
        // refresh the view only when it shows this sheet
        if (sheet == view.getEditTarget()) {
            view.showTableObject(sheet.getTableObject(index));
            view.refreshLayout(true, 1, 1);
            view.revalidate();
            sheet.markDirty(0x2000000L);
            // Mode 1 when a table is active, otherwise 0.
            int panelType = sheet.isTableActive() ? 1 : 0;
            view.getPane().getToolbar().setMode(panelType);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
        state = null;
    }
}
