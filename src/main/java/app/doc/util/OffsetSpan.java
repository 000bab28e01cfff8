/*
 * Holds one accumulated change range [startOffset, endOffset) with its event type and any layout
 * objects; it is built from a first TextEvent and widened by merge. Merging accepts only events in
 * the same area, the upper 32 bits of the offset. After any merge the span drops its source event,
 * so whoever consumes it must rebuild an event from the span's fields.
 */
package app.doc.util;

import emo.interfaces.graphics.ISolidObject;

import app.doc.model.TextEvent;
import app.attrs.ChangeEvent2;

final class OffsetSpan {
    private long startOffset;
    private long endOffset;
    private int eventType;
    private TextEvent source;
    ISolidObject[] layoutObjects;

    OffsetSpan(TextEvent event) {
        this.startOffset = event.getOffset();
        this.endOffset = event.getOffset() + event.getLength();
        int tp = event.getType();
        // Types 16, 32 and 64 are stored as is. Any other type is folded by combineType into the
        // still-zero eventType, so the event must then be a ChangeEvent2 or the cast throws.
        if (tp == 16 || tp == 32 || tp == 64) {
            this.eventType = tp;
        } else {
            this.eventType = ((ChangeEvent2) event).combineType(this.eventType);
        }
        this.source = event;
    }

    final long getStartOffset() {
        return this.startOffset;
    }

    final long getEndOffset() {
        return this.endOffset;
    }

    final long getLength() {
        return this.endOffset - this.startOffset;
    }

    final int getEventType() {
        return this.eventType;
    }

    final TextEvent getSource() {
        return this.source;
    }

    final boolean isDetached() {
        return this.source == null;
    }

    // the upper 32 bits of an offset hold its area
    final boolean sameArea(TextEvent event) {
        long area1 = this.startOffset;
        long area2 = event.getOffset();
        // Example: offsets 0x100000005 and 0x100000100 share area 1 and may merge, while
        // 0x200000000 is in another area and may not.
        if ((area1 & ~0xffffffffL) == (area2 & ~0xffffffffL)) {
            return true;
        }
        return false;
    }

    final boolean merge(TextEvent event) {
        long area;
        
        if (sameArea(event)) {
            area = event.getOffset();
            long offset = event.getLength();
            int tp = event.getType();
            // The span becomes the union of both ranges: a span [10,20) taking an event at offset
            // 15 with length 10 grows to [10,25).
            long length = area + offset;
            if (area < this.startOffset) {
                this.startOffset = area;
            }
            if (length >= this.endOffset) {
                this.endOffset = length;
            }
            ISolidObject[] tmp = event.getLayoutObjects();
            if (tmp != null) {
                if (this.layoutObjects == null) {
                    this.layoutObjects = tmp;
                } else {
                    // The existing layout objects come first and the event's objects are appended
                    // after them.
                    ISolidObject[] all = new ISolidObject[tmp.length
                            + this.layoutObjects.length];
                    System.arraycopy(this.layoutObjects, 0, all, 0,
                                     this.layoutObjects.length);
                    System.arraycopy(tmp, 0, all, this.layoutObjects.length,
                                     tmp.length);
                    this.layoutObjects = all;
                }
            }

            // For type 1 the end moves out again by the event length, so the example above ends at
            // 35.
            if (tp == 1) {
                this.endOffset += offset;
            }
            tp = event.getType();
            // Unlike the constructor, this step combines type 32 with the current type instead of
            // storing it as is.
            if (tp == 16 || tp == 64) {
                this.eventType = tp;
            } else {
                this.eventType = ((ChangeEvent2) event).combineType(this.eventType);
            }
            this.source = null;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder("startOffset: ").append(this.startOffset)
                .append(" endOffset: ").append(this.endOffset)
                .append(" eventType: ").append(this.eventType)
                .append("area: ").append(this.startOffset & ~0xffffffffL).append(" layoutObjForLink: ").append(this.layoutObjects).toString();

    }
}
