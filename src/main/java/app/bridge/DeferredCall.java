package app.bridge;

/**
 * Runnable that applies a stored selection position later through the owner's applySelection.
 */
class DeferredCall implements Runnable {
    final EditorBridge owner;
    private final long position, fadeMs;
    private final boolean lastAck_;

    DeferredCall(EditorBridge owner, long position, long fadeMs, boolean lastAck) {
        this.owner = owner;
        this.position = position;
        this.fadeMs = fadeMs;
        this.lastAck_ = lastAck;
    }

    @Override
    public void run() {
        this.owner.applySelection(this.position, this.fadeMs, this.lastAck_);
    }
}
