/*
 * Holds one media entry of a PageRenderer. It stores either a MediaObject2 or a CdMediaObject,
 * depending on the constructor used, and leaves the other handle null. It also keeps the entry's
 * index, an active flag that starts false, and a private counter.
 */
package app.transition;

import app.media.CdMediaObject;
import app.media.MediaObject2;

class SelectedItem {
    private MediaObject2 drawHandle;
    private CdMediaObject editHandle;
    private int counter;
    int index;
    boolean active;
    final PageRenderer view;

    public SelectedItem(PageRenderer view, MediaObject2 drawHandle, int index) {
        this.view = view;
        this.active = false;
        this.drawHandle = drawHandle;
        this.index = index;
        this.counter = 0;
    }

    public SelectedItem(PageRenderer view, CdMediaObject editHandle, int index) {
        this.view = view;
        this.active = false;
        this.editHandle = editHandle;
        this.index = index;
        this.counter = 0;
    }

    final MediaObject2 getDrawHandle() {
        return this.drawHandle;
    }

    final CdMediaObject getEditHandle() {
        return this.editHandle;
    }

    /**
     * Pre-increments, so the first call returns 1 and each later call returns one more.
     */
    final int nextCounter() {
        return ++this.counter;
    }

}
