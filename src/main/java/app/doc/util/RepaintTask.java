/*
 * Captures a long stamp and a rectangle at construction; when run, it passes the stamp as the
 * first argument of the owner's repaint, ahead of x, y, width and height.
 */
package app.doc.util;

class RepaintTask implements Runnable {
    final TextEditor owner;
    private final long stamp;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    RepaintTask(TextEditor owner, long stamp, int x, int y, int width, int height) {
        this.owner = owner;
        this.stamp = stamp;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        this.owner.repaint(this.stamp, this.x, this.y, this.width, this.height);
    }
}
