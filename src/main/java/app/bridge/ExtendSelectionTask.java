package app.bridge;

/**
 * Runnable that applies a stored selection position later through the owner's extendSelectionNow.
 */
class ExtendSelectionTask implements Runnable {
    final EditorBridge owner;
    private final long position, fadeMs;
    private final boolean lastAck_;

    ExtendSelectionTask(EditorBridge owner, long position, long fadeMs, boolean lastAck) {
        this.owner = owner;
        this.position = position;
        this.fadeMs = fadeMs;
        this.lastAck_ = lastAck;
    }

    @Override
    public void run() {
        this.owner.extendSelectionNow(this.position, this.fadeMs, this.lastAck_);
    }
}
