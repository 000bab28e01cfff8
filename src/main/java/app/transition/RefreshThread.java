package app.transition;

/**
 * Thread that runs the owner's refresh
 */
class RefreshThread extends Thread {

    /**
     * Owner instance
     */
    final SlideshowControllerImpl owner;

    /**
     * Runs refreshDisplay on this new thread, not on the event thread.
     */
    RefreshThread(SlideshowControllerImpl owner) {
        this.owner = owner;
    }

    public void run() {
        owner.refreshDisplay();
    }

}
