/*
 * Captures a rectangle at construction and, when run, asks the owner to repaint just that area;
 * the final fields keep those values fixed until it runs.
 */
package app.doc.util;

class RepaintRectTask implements Runnable {
    final TextEditor owner;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    RepaintRectTask(TextEditor owner, int x, int y, int width, int height) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        this.owner.repaint(this.x, this.y, this.width, this.height);
    }
}
