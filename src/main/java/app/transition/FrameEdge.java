package app.transition;

/**
 * Thread that draws the owner's pen stroke as its points arrive
 */
class FrameEdge extends Thread {

    /**
     * Owner instance
     */
    final SlideshowControllerImpl owner;

    /**
     * A thread that, once started, runs the owner's paintPendingStroke, which returns once drawing
     * stops.
     */
    FrameEdge(SlideshowControllerImpl owner) {
        this.owner = owner;
    }

    public void run() {
        owner.paintPendingStroke();
    }

}
