/*
 * Runnable that scrolls the owning page view's scroller to x and to 5 pixels above y, then
 * refreshes the view.
 */
package app.contextmenu;

class ScrollRunnable implements Runnable {
    final PageView owner;
    private final int x;
    private final int y;

    ScrollRunnable(PageView p, int x, int y) {
        this.owner = p;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.owner.scroller.scrollTo(this.x, this.y - 5);
        owner.refreshView();
    }
}
