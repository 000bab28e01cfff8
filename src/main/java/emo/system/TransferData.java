package emo.system;

import emo.system.link.ClipItem;

/**
 * What a drag out of a document carries: the clip item made of the dragged content and the kind
 * of the drag (8 for a drag of objects, 0 where the dragger names none). DndManager wraps it in a
 * DragTransferable, and the drop targets read the clip item back.
 */
public class TransferData {

    /** The clip item of the dragged content. */
    public ClipItem item;
    /** The kind of the drag. */
    public int kind;

    public TransferData(ClipItem item) {
        this(item, 0);
    }

    public TransferData(ClipItem item, int kind) {
        this.item = item;
        this.kind = kind;
    }

    public ClipItem getClipItem() {
        return item;
    }

    /**
     * Lets go of the clip item once the drag is over; it was made for the drag alone, so it is
     * disposed.
     */
    public void release() {
        if (item != null && !item.hasDisposed()) {
            item.dispose();
        }
        item = null;
    }
}
