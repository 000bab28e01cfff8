/*
 * Grows rect in place by padding above and by padding plus topMargin below, then scrolls it into
 * view; e.g. y 100, height 50, padding 10, topMargin 5 gives y 90, height 75.
 */
package app.slide.view;

import java.awt.Rectangle;

class ScrollRunnable implements Runnable {
    Rectangle rect;
    final SlideSorterPanel owner;

    ScrollRunnable(SlideSorterPanel owner, Rectangle rect) {
        this.owner = owner;
        this.rect = rect;
    }

    @Override
    public void run() {
        this.rect.setBounds(this.rect.x, this.rect.y - this.owner.padding, this.rect.width,
                this.rect.height + 2 * this.owner.padding + this.owner.topMargin);
        this.owner.scrollRectToVisible(this.rect);
    }
}
