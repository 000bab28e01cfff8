/*
 * Rebuilds a link target from a clipboard item. createHandle resolves the item's source binder and
 * sheet through the context's document manager. It then takes one of two paths, picked by a type
 * code in the first root entry: an object-link handle for the copied solid object, or a handle
 * looked up through the comment manager for an ObjectNode assistant. createEntry calls
 * createHandle with area type 6 and wraps the result: a PasteTextItem becomes an ObjectLink, and a
 * CellLink becomes a read-only LinkRange. A missing binder or sheet, or any unmatched case, yields
 * null.
 */
package app.link;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.doors.model.EntryFactory;
import app.doors.model.NamedEntry;
import app.doors.model.ObjectLink;
import app.doors.model.PasteTextItem;
import app.doors.model.ViewHandle;
import app.editor.input.TextContent;
import app.style2.ObjectNode;

/**
 * 从剪贴板条目恢复出链接项
 */
public class ClipItemProvider implements EntryFactory {

    /**
     * Returns null unless every lookup along the chosen path succeeds; areaType is only forwarded
     * to the comment manager on the assistant path.
     */
    @Override
    public ViewHandle createHandle
            (AppContext2 context, ClipItem item, int areaType) {
        Document2 doc = context.getDocumentManager().
                findBinder(item.getSourceBinderName());
        // The binder is found by name, so a name that no longer resolves leaves nothing to link
        // to.
        if (doc == null) {
            return null;
        }
        DoorData srcMdl = doc.
                getDoorData(item.getSourceSheetID());
        if (srcMdl == null) {
            return null;
        }
        int[][][] roots = item.getRoots();
        // Only roots[0][0] is read: index 1 holds a type code compared against two fixed values,
        // and indices 3 and 4 address the value fetched from the source sheet, so that first row
        // needs at least five entries.
        if (roots != null && (roots[0][0][1] == 1769472
                || roots[0][0][1] == 2359296)) {
            Object obj =
                    item.getDataBinder().getObject(
                            item.getSourceSheetID()).getValue
                            (roots[0][0][3], roots[0][0][4]);
            // The fetched value only gates this branch; the handle itself is built from the item's
            // copy object and the source sheet's data index.
            if (obj instanceof ISolidObject) {
                ISolidObject coobj = item.getCopyObj();
                if (coobj != null) {
                    return doc.getObjectLinks().createHandle(
                            srcMdl.getDataIndex(), coobj.getObjectID(),
                            ClipUtils.getViewKey(context));
                }
            }
        } else {
            // Any other root code, or null roots, falls through to the assistant; a non-ObjectNode
            // assistant ends in null.
            if (item.getAssistant() instanceof ObjectNode) {
                ObjectNode node = (ObjectNode) item.getAssistant();
                ISolidObject obj = node.solidObject;
                int[] codes = node.getCodes();
                ISolidObject linkedObject = null;
                app.doc.model.DocumentModel cs = null;
                // This instanceof test also rejects a null solidObject.
                if (obj instanceof ISolidObject) {
                    // A solid object whose data is TextContent with a live editor supplies its own
                    // document, and it is passed on as the linked object so the lookup is scoped
                    // to it.
                    if (obj.getDataByPointer() instanceof TextContent) {
                        TextEditor editor = ((TextContent)
                                obj.getDataByPointer()).getEditor();
                        if (editor != null) {
                            cs = editor.getDocument();
                            linkedObject = obj;
                        }
                    }
                }
                // Fallback lookup by binder name and sheet id; linkedObject stays null in this
                // case.
                if (cs == null) {
                    cs = ClipUtils.findDocumentModel(item.getSourceBinderName(),
                            item.getSourceSheetID(), context);
                }
                // Handler 1 of the document is cast to CommentManager, and codes[0] and codes[1]
                // are the two positions it searches with.
                if (cs != null && codes != null) {
                    CommentManager commMgr = (CommentManager)
                            cs.getHandler(1);
                    return commMgr.findHandle(codes[0],
                            codes[1], areaType, linkedObject);
                }
            }
        }
        return null;
    }

    @Override
    public NamedEntry createEntry(AppContext2 context, ClipItem item) {
        ViewHandle handle = createHandle(context, item, 6);
        // The handle id fills both id arguments and the source id, and the page number and object
        // index come from the handle.
        if (handle instanceof PasteTextItem) {
            ObjectLink link = new ObjectLink(context,
                    handle.getId(), handle.getId(), handle.getPageNo(),
                    ((PasteTextItem) handle).getObjectIndex(),
                    6,
                    (short) item.getSourceObjectType());
            link.setSourceId(handle.getId());
            return link;
        } else if (handle instanceof CellLink) {
            CellLink cellLink = (CellLink) handle;
            LinkRange range = new LinkRange(context, ClipUtils.
                    findDocumentModel(item.getSourceBinderName(),
                            cellLink.getSheetId(), context),
                    cellLink.getStartTime(), cellLink.getStartTime(), 6,
                    ((CellLink) handle).getSourceType());
            range.setSourceId(handle.getId());
            range.setEditable(false);
            return range;
        }
        return null;
    }
}
