/*
 * Static helpers for ChapterPanel: writing a chapter name into the document, finding the panel in
 * the navigation pane to pause or resume its updates, and turning the caret into an offset used
 * for chapter lookup.
 */
package app.comment;

import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;

public class ChapterPanelHelper {

    /**
     * finishComposition runs before the label is set on one unit at the run's start offset, all
     * between beginEdit and endEdit; the edit name is set afterwards.
     */
    protected static void applyChapterRename(TextEditor doc, DocumentModel model, String newName, TextRun chapterRun) {
        doc.beginEdit();
        doc.finishComposition();
        AttributeSet2 attrs = new AttributeSet2();
        model.getEditor().setLabel(attrs, newName);
        model.applyAttributes(chapterRun.getOffset(model), 1L, attrs);
        doc.endEdit();
        doc.setEditName("\u66f4\u6539\u7ae0\u8282\u540d\u79f0");
    }

    /**
     * Returns null for an empty slot or another panel type, which makes pause and resume no-ops.
     */
    public static ChapterPanel findChapterPanel(AppContext2 ctx) {
        ITaskPanel panel = ctx.navPanel.getTaskPanel(4096);
        if ((panel != null) && ((panel instanceof ChapterPanel))) {
            return (ChapterPanel) panel;
        }
        return null;
    }

    public static void pauseChapterUpdates(AppContext2 ctx) {
        ChapterPanel panel = findChapterPanel(ctx);
        if (panel != null) {
            panel.setIgnoreUpdates(true);
        }
    }

    public static void resumeChapterUpdates(AppContext2 ctx) {
        ChapterPanel panel = findChapterPanel(ctx);
        if (panel != null) {
            panel.setIgnoreUpdates(false);
        }
    }

    /**
     * ranges[0] holds the range count and range i spans ranges[2i+2] to ranges[2i+3]; with range
     * 10..15 and dot 15 the result is 14.
     */
    public static long getCurrentPage(TextEditor doc) {
        long cursor = doc.getCaret().getDot();
        long[] ranges = doc.getSelectionRanges();
        if (ranges != null) {
            long lastPos = -1L;
            long currentPos = -1L;
            // step back when the cursor sits at the end of a non-empty range
            for (int i = 0; i < ranges[0]; i++) {
                currentPos = ranges[(i * 2 + 2)];
                lastPos = ranges[(i * 2 + 3)];
                if ((currentPos < lastPos) && (lastPos == cursor)) {
                    cursor -= 1L;
                }
            }
            return cursor;
        }
        return cursor;
    }
}
