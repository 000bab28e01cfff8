/*
 * Caches one TextEditor per pair of DoorData and edit mode in a static Hashtable, and keeps a
 * one-entry memo of the last key and view for fast repeat lookups. getOrCreate evicts entries
 * whose model or view has gone; remove and clearAll dispose the panes they drop. The remaining
 * helpers re-evaluate the positions of table items through the document's CellFormat and then
 * clear its cache.
 */
package app.doc.util;

import java.util.Enumeration;
import java.util.Hashtable;

import app.text.core.edit.InputModeHandler;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.RowSpanElement;
import app.attrs.TextDocument;
import app.sheet.input2.DocumentPanel;
import game.commonkit.ReflectUtil;
import emo.doors.DoorData;
import emo.system.AppContext2;

/**
 * 文档视图缓存
 *
 */

public class ViewCache {

    /**
     * -1 means no view is memoised; every reset path sets this back together with lastView.
     */
    private static long lastKey = -1;
    private static TextEditor lastView = null;
    public static transient Hashtable cache = null;

    public static int styleFor(DoorData type, int editMode) {

        // Edit mode 3 takes priority over the slot count. Otherwise a slot count of 0 or 23 gives
        // 12, a count of 1 or 26 gives 13, and any other count gives 14.
        if (editMode == 3) {
            return 19;
        }
        switch (type.getSlotCount()) {
        case 0:
        case 23:
            return 12;
        case 26:
        case 1:
            return 13;
        default:
            return 14;
        }
    }

    public static void applyRange(DocumentModel doc, RowSpanElement column, CellRef ref) {
        if (doc == null || column == null) {
            return;
        }
        int row;
        int col;
        int startRow = column.getStartRow(null);
        int totalRows = column.getEndRow(null);
        CellFormat dynAttr = doc.getEditor();
        // Rows run from the start row up to but not including the end row; column 0 is skipped
        // here and handled by applyFirstColumn.
        for (row = startRow; row < totalRows; row++) {
            int totalCols = CellHelper.getValueCount(column.getOwnerSheet(doc), row);
            for (col = 1; col < totalCols; col++) {
                TextRun item = CellHelper.getItemAt(column.getOwnerSheet(doc), row, col);
                if (item != null) {
                    item.setPosition(dynAttr.evaluate(item, null, ref), doc);
                }
            }
        }
        dynAttr.clearCache();

    }

    public static void applyFirstColumn(DocumentModel doc, RowSpanElement column, CellRef ref) {
        if (doc == null || column == null) {
            return;
        }
        int startRow = column.getStartRow(null);
        int endRow = column.getEndRow(null);
        CellFormat dynAttr = doc.getEditor();
        for (int r = startRow; r < endRow; r++) {
            TextRun item = CellHelper.getItemAt(column.getOwnerSheet(doc), r, 0);
            if (item != null) {
                item.setPosition(dynAttr.evaluate(item, null, ref), doc);
            }
        }
        dynAttr.clearCache();
    }

    protected static long packKey(int i, int j) {
        // j fills the upper 32 bits and i is added as a signed long: packKey(5, 7) is 30064771077,
        // and packKey(-1, 7) is (7<<32) - 1.
        return ((long) j << 32) + i;
    }

    public static void apply(DocumentModel doc, RowSpanElement table, CellRef callback) {

        applyRefresh(doc, table, callback, false);
    }

    
    public static void applyRefresh(DocumentModel doc, RowSpanElement table, CellRef callback, boolean refresh) {
        int c;
        if (doc == null || table == null) {
            return;
        }
        // The table is evaluated and the change is announced to the book with the view's index;
        // then the new value is stored and the editor cache is cleared.
        c = doc.getEditor().evaluate(table, null, callback);
        CellHelper.getBook(doc).fireChange(-1, -1, -1, 268435468, c, doc.getView().getIndex());
        table.setPosition(c, doc);
        doc.getEditor().clearCache();
        if (refresh && doc.getView() != null) {
            doc.getView().setModified(true);
            doc.getView().setRepaintNeeded(true);
        }
    }

    public static TextEditor get(DoorData type, int editMode) {
        return getOrCreate(type.getBinder().getContext(), type, editMode);
    }

    public static TextEditor getOrCreate(AppContext2 context, DoorData type, int editMode) {
        TextEditor view;
        long key;

        if (cache == null) {
            cache = new Hashtable();
        }
        // Keys come from a copy of the DoorData; if copying yields null, the memo is reset and no
        // view is returned.
        DoorData key_clone = type.copy();
        if (key_clone == null) {
            lastKey = -1;
            lastView = null;
            return null;
        }
        key = packKey(key_clone.hashCode(), editMode);
        
        // The memo is used only while the last view still has a model that has a view.
        if (key == lastKey && null != lastView && null != lastView.getModel() && null != lastView.getModel().getView()) {
            return lastView;
        }
        
        // A cached pane whose model, or whose model's view, is null is evicted so that it gets
        // rebuilt.
        if ((view = (TextEditor) cache.get(key)) != null
                && ((view.getModel() == null) || ((view.getModel() != null) && (view.getModel().getView() == null)))) {
            
            view = null;
            cache.remove(key);
        }

        if (view == null) {

            // Modes 7 and 24 get a DocumentPanel over a new TextDocument, and its input mode
            // handler is created by reflection.
            if (editMode == 7 || editMode == 24) {
                TextDocument doc = new TextDocument(key_clone, editMode);
                view = new DocumentPanel(doc, editMode, context);
                view.setInputModeHandler((InputModeHandler) ReflectUtil.newInstanceWithArgs(
                        "g.a4.b.a.z", view, editMode));
            }
            cache.put(key, view);
            lastKey = key;
            lastView = view;
            return view;
        }

        return view;
    }

    public static void clearAll(AppContext2 context) {
        if (cache != null) {
            TextEditor pane;
            for (Enumeration e = cache.elements(); e.hasMoreElements();) {
                pane = (TextEditor) e.nextElement();
                if (pane != null) {
                    pane.dispose(false);
                }
            }
            cache.clear();
            // Setting the table to null makes the next getOrCreate start a fresh one.
            cache = null;
        }
        lastView = null;
        lastKey = -1;
    }

    public static void remove(DoorData type, int editMode) {
        if (cache != null) {
            long key;
            DoorData key_clone = type.copy();
            if (key_clone == null) {
                lastView = null;
                lastKey = -1;
                return;
            }
            // The key is computed the same way as in getOrCreate, so the same DoorData and mode
            // find the same entry.
            key = packKey(key_clone.hashCode(), editMode);
            if (cache.get(key) != null) {
                TextEditor pane = (TextEditor) cache.remove(key);
                if (pane != null) {
                    pane.dispose(false);
                }
            }
        }
        if (lastView != null) {
            lastView.dispose(false);
            lastView = null;
        }

        // Clearing the memo key stops getOrCreate from handing back the last view after it has
        // been disposed.
        lastKey = -1;
    }

}
