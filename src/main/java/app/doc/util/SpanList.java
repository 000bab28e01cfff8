/*
 * Collects TextEvents as a short queue of OffsetSpans: add folds each event into the first span
 * that accepts it, or else queues a new span, and poll takes spans from the head. Only poll is
 * synchronized.
 */
package app.doc.util;

import app.doc.model.TextEvent;

import java.util.ArrayList;

final class SpanList {
    private ArrayList spans = new ArrayList(5);

    
    final void add(TextEvent event) {
        OffsetSpan sp;
        int size = this.spans.size();
        boolean merged = false;
        int i = 0;
        // The loop stops at the first span whose merge succeeds, so an event joins at most one
        // span even when several share its area.
        while (i < size) {
            if (((OffsetSpan) this.spans.get(i)).merge(event)) {
                merged = true;
                break;
            }
            i++;
        }

        if (!merged) {
            sp = new OffsetSpan(event);
            insertSorted(sp);
        }

    }

    final int size() {
        return this.spans.size();
    }

    synchronized final OffsetSpan poll() {
        if (size() > 0) {
            return (OffsetSpan) this.spans.remove(0);
        }
        return null;
    }

    // spans with style index 5764607523034234880L are kept at the end
    private final void insertSorted(OffsetSpan curSpan) {
        int size;
        // If the new span's field id differs from the marked value, it goes before the first
        // existing span whose style index equals that value, or at the end if no span does; a
        // marked span is simply appended.
        if (EditorHelper.getFieldId(curSpan.getStartOffset()) != 5764607523034234880L) {
            size = this.spans.size();
            int i = 0;
            while (i < size) {
                long temp3 = EditorHelper
                        .getStyleIndex(((OffsetSpan) this.spans.get(i))
                                .getStartOffset());
                if (temp3 == 5764607523034234880L) {
                    this.spans.add(i, curSpan);
                    break;
                }
                i++;
            }
            if (i == size) {
                this.spans.add(curSpan);
            }
        } else {
            this.spans.add(curSpan);
        }
    }

    final void clear() {
        this.spans.clear();
    }

    @Override
    public String toString() {
        StringBuilder dest = new StringBuilder();
        dest.append("size: ").append(this.spans.size());
        dest.append(this.spans.toString());
        return dest.toString();
    }
}
