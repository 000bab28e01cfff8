package app.doc.util;

import app.view2.PageView;
import app.view2.ViewItem;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Document2;
import emo.system.AppContext2;

/**
 * Helpers for equation and chart-text nodes: the attribute table of a node's document, the nodes
 * stored in a DoorData's entries, and the attribute values of a node's own attribute set.
 * <p>
 * The first argument of the table lookups is the caller's context (application, store or
 * configuration); the table belongs to the document that holds the given DoorData, or, where no
 * DoorData is given, to the active document of the application context.
 */
public final class EquationUtil {

    private EquationUtil() {
    }

    /** The attribute table of the document that holds door (door null: the active document's). */
    public static AttrTable resolveAttrTable(Object context, DoorData door) {
        if (door != null && door.getBinder() != null) {
            return door.getBinder().getAttrTable();
        }
        Document2 doc = context instanceof AppContext2 ? ((AppContext2) context).getActiveDocument() : null;
        if (doc == null) {
            throw new IllegalArgumentException("no document to take the attribute table from");
        }
        return doc.getAttrTable();
    }

    /** The node stored at (row, col) of doc. */
    public static ViewItem getNode(DoorData doc, int row, int col) {
        return (ViewItem) doc.getEntry(row, col);
    }

    /** Like getNode, but null when the row is unset or the entry holds no node. */
    public static ViewItem findChild(DoorData doc, int row, int col) {
        if (doc == null || row < 0) {
            return null;
        }
        Object obj = doc.getEntry(row, col);
        return obj instanceof ViewItem ? (ViewItem) obj : null;
    }

    /**
     * The child stored in slot of a container's row: a leaf is stored as itself, a composite child
     * by the row of its own entry (an Integer), whose column 0 holds the child.
     */
    public static ViewItem resolveChild(DoorData doc, int row, int slot) {
        Object obj = doc.getEntry(row, slot);
        if (obj instanceof Integer) {
            return getNode(doc, ((Integer) obj).intValue(), 0);
        }
        return (ViewItem) obj;
    }

    /** The int value of key in the attribute set of item (a ViewItem or a PageView). */
    public static int getAttr(Object item, int key) {
        DoorObject obj = doorObjectOf(item);
        return tableOf(item).getInt(obj.getAttrType(), obj.getLevel(), key);
    }

    /** The object stored under key in item's attribute set, taken from the objectType table. */
    public static Object getObjectAttribute(Object item, int key, int objectType) {
        DoorObject obj = doorObjectOf(item);
        return tableOf(item).getObject(obj.getAttrType(), obj.getLevel(), key, objectType);
    }

    /** The float value of key in the attribute set of item (a ViewItem or a PageView). */
    public static float getScaleAttr(Object item, int key) {
        DoorObject obj = doorObjectOf(item);
        return tableOf(item).getFloat(obj.getAttrType(), obj.getLevel(), key);
    }

    private static DoorObject doorObjectOf(Object item) {
        return item instanceof ViewItem ? ((ViewItem) item).getDoorObject() : (DoorObject) item;
    }

    private static AttrTable tableOf(Object item) {
        DoorData doc = item instanceof ViewItem ? ((ViewItem) item).getDoorData()
                : ((PageView) item).getDoorData();
        return resolveAttrTable(null, doc);
    }
}
