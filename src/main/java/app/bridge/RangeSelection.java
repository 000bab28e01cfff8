/*
 * Applies edits to one named group of lock-range marks. The positions array holds start/end pairs
 * from index 2, and they are matched one by one against the ranges array. applyChanges removes a
 * mark whose bounds still equal its pair and otherwise reapplies the group name and flag over the
 * pair, then refreshes the view. undo clears the group's locks by name, and getFullRange locks the
 * field by name and returns the editor's selection afterwards.
 */
package app.bridge;

import app.comment.share.TextSearchEngine;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.doc.model.DocumentModel;
import java.util.ArrayList;
import tools.word.model.Host;
import tools.script.model.SelectionEditor;

public class RangeSelection implements SelectionEditor {
    private ShapeElement[] ranges;
    private String fieldName;
    private TextSearchEngine bounds;
    private TextEditor document;
    private long[] positions;

    public RangeSelection(TextEditor doc, ShapeElement[] ranges, String name, long[] positions) {
        this.document = doc;
        this.ranges = ranges;
        this.fieldName = name;
        // The search engine is created once over the document and reused by every getRange call.
        this.bounds = new TextSearchEngine(doc.getDocument());
        this.positions = positions;
    }

    @Override
    public void applyChanges() {
        if (document == null || fieldName == null) return;
        MarkManager marks = (MarkManager) document.getModel().getHandler(0);
        DocumentModel mod = document.getModel();
        // i steps through marks and j through pairs from index 2, stopping at whichever runs out
        // first: 2 marks and 8 positions give the pairs at 2–3 and 4–5.
        for (int i = 0, j = 2; i < ranges.length && j < positions.length; i++, j += 2) {
            // A pair that still equals the mark's bounds means the mark is removed.
            if (positions[j] == ranges[i].readStart(mod) && positions[j + 1] == ranges[i].readEnd(mod)) {
                marks.removeMarkObject(ranges[i]);
            } else {
                long[] bounds2 = new long[]{positions[j], positions[j + 1]};
                ArrayList shapes = marks.getMarkListOfType(7);
                String original = ranges[i].getName();
                String name = original.substring(0, original.indexOf(94));
                // Keeps the mark's own group name and flag when reapplying over the new pair.
                int flag = LockedTextHelper.getShapeFlag(ranges[i]);
                LockedTextHelper.applyShapeRanges(document, name, bounds2, shapes, flag);
            }
        }
        refreshView();
    }

    private void refreshView() {
        if (document == null) return;
        document.repaint();
        document.getState().setDirty(true);
        document.updateLayout();
        document.getController().updateView(document, 15);
    }

    @Override
    public void undo() {
        if (document == null || fieldName == null)
            return;
        LockedTextHelper.clearLocked(document, fieldName);
    }

    @Override
    public String getTitle() { return null; }

    @Override
    public String getName() { return fieldName; }

    @Override
    public Host getRange() {
        Host r = null;
        if (document == null)
            return r;
        // Returns the engine's selection bounds after calling findNext with the group name.
        bounds.findNext(fieldName);
        long bs = bounds.getSelectionStart();
        long be = bounds.getSelectionEnd();
        r = new TextRange3(document, bs, be);
        return r;
    }

    @Override
    public Host getFullRange() {
        Host r = null;
        if (document == null)
            return r;
        LockedTextHelper.lockField(document.getDocument(), fieldName);
        // The editor's selection data is read after lockField and wrapped as the returned range.
        long[] sel = document.getSelectionData();
        return new TextRange3(document, sel);
    }

    @Override
    public void release() {}
}
