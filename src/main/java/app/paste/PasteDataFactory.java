/*
 * Builds link handles and link entries from a clipboard item whose source binder is open in the
 * document manager. It returns null whenever that binder, the source sheet or a ClipAssistant is
 * missing. createHandle chooses by the assistant's kind: kind 1 makes a text-range handle from the
 * inner item's assistant, kind 3 a type-11 handle for the assistant's source id, and kind 2 a
 * handle for the copied object. createEntry wraps the assistant's source id in an initialized
 * ObjectLink of type 6.
 */
package app.paste;

import emo.doors.Binder;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.chart.style.ClipAssistant;
import app.dispatch.Handler2;
import app.doors.model.ClipUtils;
import app.doors.model.EntryFactory;
import app.doors.model.NamedEntry;
import app.doors.model.ObjectLink;
import app.doors.model.ViewHandle;
import app.editor.input.TextContent;
import app.link.CommentManager;

/**
 * 根据剪切板内容创建链接句柄和链接条目
 *
 */
public class PasteDataFactory implements EntryFactory {
    public PasteDataFactory() {
    }

    @Override
    public ViewHandle createHandle(AppContext2 mainControl, ClipItem item, int type) {
        Binder book = mainControl.getDocumentManager().findBinder(item.getSourceBinderName());
        if (book == null) {
            return null;
        }
        int sheet = item.getSourceSheetID();
        DoorData doorData = book.getObject(sheet);
        if (doorData != null
                && (item.getAssistant() instanceof ClipAssistant)) {
            ClipAssistant assistant = (ClipAssistant) item.getAssistant();
            int all = assistant.getKind();
            if (all == 1) {
                ClipItem commentItem = assistant.getItem(0).getClipItem();
                // Only an inner item whose assistant has type 1 is handled. Any other type, and
                // any kind other than 1, 2 or 3, falls through to null.
                if (commentItem.getAssistant().getType() == 1) {
                    Handler2 textAssistant = commentItem.getAssistant();
                    ISolidObject object = (ISolidObject) textAssistant.callEvent(53);
                    // Events 53 and 29 return the object and an int array whose first two elements
                    // are passed on to createHandle; without an array no handle is made.
                    int[] range = (int[]) textAssistant.callEvent(29);
                    if (range == null) {
                        return null;
                    }
                    if (object != null && object.getDataByPointer() instanceof TextContent) {
                        // For text content the slide-holder flag picks the lookup: a holder uses 0
                        // and object id -1, and any other object uses its own id. Non-text objects
                        // use 0 and -1 and pass no object to the manager.
                        boolean isConverge = object.isSlideHolder();
                        return ((CommentManager) ClipUtils.findLinkSource(commentItem.getSourceBinderName(), commentItem.getSourceSheetID(),
                                isConverge ? 0L : 5764607523034234880L, isConverge ? -1 : object.getObjectID(), mainControl)
                                .getManager(1)).createHandle(range[0], range[1], type, object);
                    } else {

                        return ((CommentManager) ClipUtils.findLinkSource(commentItem.getSourceBinderName(), commentItem.getSourceSheetID(),
                                0L, -1, mainControl).getManager(1)).createHandle(range[0], range[1], type, null);
                    }
                }
            } else if (all == 3) {
                return book.getLinkManager().getHandle(doorData, assistant.getSourceID(), 11);
            } else if (all == 2) {
                ISolidObject sh = item.getCopyObj();
                if (sh != null) {
                    return book.getLinkManager().getHandle(doorData, sh.getObjectID(),
                            ClipUtils.getLinkType(mainControl));
                }
            }
        }
        return null;
    }

    @Override
    public NamedEntry createEntry(AppContext2 mainControl, ClipItem item) {
        Binder binder = mainControl.getDocumentManager().findBinder(item.getSourceBinderName());
        if (binder == null) {
            return null;
        }
        DoorData doorData = binder.getObject(item.getSourceSheetID());
        if (doorData != null
                && (item.getAssistant() instanceof ClipAssistant)) {
            ClipAssistant assistant = (ClipAssistant) item.getAssistant();
            ObjectLink obj = new ObjectLink(doorData.getOwnerDoor(),
                    assistant.getSourceID(), 6);
            obj.initialize();
            return obj;
        }
        return null;
    }
}
