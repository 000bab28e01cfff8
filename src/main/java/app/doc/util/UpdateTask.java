package app.doc.util;

/**
 * Calls doHidePasteOptions with the flag captured at construction.
 */
class UpdateTask implements Runnable {
    final TextEditor owner;
    private final boolean flag;

    UpdateTask(TextEditor owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.owner.doHidePasteOptions(this.flag);
    }
}
