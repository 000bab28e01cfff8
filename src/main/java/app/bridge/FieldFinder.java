/*
 * Counts, finds and creates named lock ranges that cover the text of one TextRange3. It works on
 * marks of type 7 from the document's mark manager. Each mark name is cut at the first character
 * with code 94, and the part before it is the group name. count and find keep only marks that
 * enclose the whole range, and find and create both return a RangeSelection built from the chosen
 * marks together with the range's position array.
 */
package app.bridge;

import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.doc.model.DocumentModel;
import java.util.ArrayList;
import app.api.text.EditorList;
import tools.script.model.SelectionEditor;

public class FieldFinder implements EditorList {
    private TextRange3 range;

    public FieldFinder(TextRange3 range) {
        this.range = range;
    }

    @Override
    public int count() {
        int n = 0;
        TextEditor doc = range.getEditor();
        DocumentModel mod = doc.getModel();
        MarkManager marks = (MarkManager) doc.getModel().getHandler(0);
        ShapeElement[] shapes = marks.getMarksOfType(7);
        if (shapes == null || shapes.length == 0) return 0;
        for (ShapeElement shape : shapes) {
            long f1 = shape.readStart(mod);
            long f2 = shape.readEnd(mod);
            // A mark counts only if it encloses the whole range: a mark at 10 to 50 with a range
            // at 20 to 30 counts, a mark at 25 to 50 does not.
            if (range.getStart() >= f1 && range.getEnd() <= f2) {
                n++;
            }
        }
        return n;
    }

    @Override
    public SelectionEditor find(Object obj) {
        TextEditor doc = range.getEditor();
        DocumentModel mod = doc.getModel();
        MarkManager marks = (MarkManager) doc.getModel().getHandler(0);
        ShapeElement[] shapes = marks.getMarksOfType(7);
        if (shapes == null) return null;
        // A number selects a name: -1 means the fixed name string, 0 or anything below -1 gives
        // null, and n of 1 or more is a 1-based index into the distinct group names in mark order.
        if (obj instanceof Number) {
            int lid = ((Number) obj).intValue();
            if (lid < -1)
                return null;
            if (lid == 0)
                return null;
            if (lid == -1) {
                obj = "每个人";
            } else {
                ArrayList l = new ArrayList(0);
                for (int i = 0; i < shapes.length; i++) {
                    String key = shapes[i].getName();
                    // Every mark name must contain the code-94 character, since substring(0, -1)
                    // would throw.
                    String name = key.substring(0, key.indexOf(94));
                    if (!l.contains(name)) l.add(name);
                }
                int n = l.size();
                if (n <= 0) return null;
                // For example, marks named A, B, A give the list [A, B], so 2 selects B and 3
                // gives null.
                if (lid < 1 || lid > n) {
                    return null;
                } else {
                    obj = l.get(lid - 1);
                }
            }
        }
        ArrayList sh = new ArrayList(0);
        for (int i = 0; i < shapes.length; i++) {
            String key = shapes[i].getName();
            String name = key.substring(0, key.indexOf(94));
            // The key is compared through toString, so any object matches by its text.
            if (name.equals(obj.toString())) {
                if (shapes[i].readStart(mod) <= range.getStart() && shapes[i].readEnd(mod) >= range.getEnd()) {
                    // Each match is fetched again from the manager by its full name instead of
                    // keeping shapes[i].
                    sh.add(marks.findShape(shapes[i].getName()));
                }
            }
        }
        if (sh.size() <= 0) return null;
        ShapeElement[] marks2 = new ShapeElement[sh.size()];
        for (int i = 0; i < sh.size(); i++) {
            marks2[i] = (ShapeElement) sh.get(i);
        }
        // Passes the range's whole position array; RangeSelection later reads it in start/end
        // pairs from index 2.
        return new RangeSelection(doc, marks2, obj.toString(), range.getPositions());
    }

    @Override
    public SelectionEditor create(String name) {
        TextEditor doc = range.getEditor();
        DocumentModel mod = doc.getModel();
        long f1 = 0;
        long f2 = 0;
        long[] pos = range.getPositions();
        long[] ranges = {f1, f2};
        long[] tmpPoss;
        long[] pos2 = null;
        // A position array whose length is not 4 is read from index 2 up to the first pair of
        // zeros; with exactly 4, the range's own start and end form the single pair.
        if (pos.length != 4) {
            int n = 0;
            for (int i = 2; i < pos.length; i++) {
                if (pos[i] == 0L && pos[i + 1] == 0L) {
                    n = i;
                    break;
                }
            }
            tmpPoss = new long[n - 2];
            for (int i = 2; i < pos.length; i++) {
                if (pos[i] != 0L) tmpPoss[i - 2] = pos[i];
            }
        } else {
            tmpPoss = new long[2];
            tmpPoss[0] = range.getStart();
            tmpPoss[1] = range.getEnd();
        }
        MarkManager marks = (MarkManager) mod.getHandler(0);
        ArrayList shapes = marks.getMarkListOfType(7);
        int flag = 0;
        if (shapes != null) {
            for (int i = 0; i < shapes.size(); i++) {
                String key = ((ShapeElement) shapes.get(i)).getName();
                String name2 = key.substring(0, key.indexOf(94));
                // Reuses the flag of the last mark that already has this group name; otherwise a
                // new flag is made from the mark count plus one, or from 1 when there are no
                // marks.
                if (name.equals(name2)) {
                    flag = LockedTextHelper.getShapeFlag((ShapeElement) shapes.get(i));
                }
            }
            if (flag == 0) {
                flag = LockedTextHelper.newFlag(shapes.size() + 1);
            }
        } else {
            flag = LockedTextHelper.newFlag(1);
        }
        LockedTextHelper.applyShapeRanges(doc, name, tmpPoss, shapes, flag);
        ShapeElement[] marks2 = new ShapeElement[tmpPoss.length / 2];
        // After applyShapeRanges, the mark now found at each pair's start position stands for that
        // pair.
        for (int i = 0; i < tmpPoss.length; i += 2) {
            // 每对起止位置对应一个标记
            marks2[i / 2] = marks.findFieldMarkAt(tmpPoss[i]);
        }
        return new RangeSelection(doc, marks2, name, pos);
    }
}
