/*
 * Undoable command that moves an AutoFilter from the grid its filter state resolves to onto a
 * remembered grid. Redo and undo both run relink, which then remembers the grid just left, so each
 * call reverses the previous one. With attach set, the filter is also taken out of and re-added to
 * the condition state. Otherwise only its filter state and popup change.
 */
package app.sheet.subtotal;

import sheet.edit.Command;
import app.filter.dialog.ConditionState;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetGrid;

public class FrameEdge extends Command {
    private static final long serialVersionUID = 1L;
    private SheetGrid sheet;
    private AutoFilter target;
    /**
     * Defaults to true in the two-argument constructor.
     */
    boolean attach;

    public FrameEdge(SheetGrid sheet, AutoFilter target) {
        this.sheet = sheet;
        this.target = target;
        attach = true;
    }

    public FrameEdge(SheetGrid sheet, AutoFilter target, boolean attach) {
        this.sheet = sheet;
        this.target = target;
        this.attach = attach;
    }

    @Override
    public boolean redo() {
        if (!super.redo())
            return false;
        relink();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo())
            return false;
        relink();
        return true;
    }

    private void relink() {
        SheetGrid cs = (SheetGrid)SheetUtils.resolve(target.getFilterState());
        // When the current filter state does not resolve to a grid, nothing moves and the
        // remembered grid stays as it is.
        if (cs == null)
            return;
        ConditionState fda = cs.getFilter();
        if (fda == null) {
            fda = new ConditionState();
            sheet.setFilter(fda);
        }
        if (attach) {
            // Removal is keyed to the old grid and only happens when the filter holds data.
            if (target.hasData()) {
                fda.remove(target.getView(), (SheetGrid) SheetUtils.resolve(cs), target);
            }
            fda.updating = true;
            target.setPopup(null);
            target.setFilterState((SheetGrid) SheetUtils.resolve(sheet));
            fda.add(target.getView(), sheet, target);
            sheet = cs;
            fda.updating = false;
        } else {
            fda.updating = true;
            target.setFilterState((SheetGrid) SheetUtils.resolve(sheet));
            target.setPopup(null);
            sheet = cs;
            fda.updating = false;
        }
    }

    void clearSheet() {
        sheet = null;
    }

    @Override
    public void release() {
        super.release();
        clearSheet();
    }

}
