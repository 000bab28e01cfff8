/*
 * Wraps one SheetModel2 as a SheetEntry: setters forward the flag to the model at the layer read
 * from the shared ActionInfo, then mark the model dirty with a fixed mask, and getters read the
 * same model back.
 */
package app.sheet.selection2;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.SheetEntry;
import emo.system.ActionInfo;

public class CellAdapter implements SheetEntry {
    public CellAdapter(SheetModel2 cell, ActionInfo settings) {
        this.cell = cell;
        this.settings = settings;
    }

    @Override
    public void setCellLocked(boolean locked) {
        cell.setLocked(locked, getLayerIndex());
        cell.markDirty(33554432L);
    }

    @Override
    public boolean isLocked() {
        // Unlike the other getters, the lock state is read without a layer index.
        return cell.isLocked();
    }

    @Override
    public void setCellHidden(boolean hidden) {
        cell.setVisible(!hidden, getLayerIndex());
        cell.markDirty(33554432L);
    }

    @Override
    public boolean isHidden() {
        return !cell.isVisible(getLayerIndex());
    }

    @Override
    public void setCellShrink(boolean shrink) {
        cell.setShrink(shrink, getLayerIndex());
        // Shrink changes use mask 134217728, while the lock, hidden and merge setters use
        // 33554432.
        cell.markDirty(134217728L);
    }

    @Override
    public boolean isWrapped() {
        return cell.isShrink(getLayerIndex());
    }

    @Override
    public void setCellMerged(boolean merged) {
        cell.setMerged(merged, getLayerIndex());
        cell.markDirty(33554432L);
    }

    @Override
    public boolean isMerged() {
        return cell.isMerged(getLayerIndex());
    }

    @Override
    public String getText() {
        return cell.getName();
    }

    /**
     * Read from settings on every call, so a layer change in the shared ActionInfo takes effect
     * without rebuilding the adapter.
     */
    private int getLayerIndex() {
        return settings.getLayer();
    }

    private SheetModel2 cell;
    private ActionInfo settings;
}
