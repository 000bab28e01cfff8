/*
 * Event-thread step for RepaintScheduler: marks the drawing session active, clears canvas2 to its
 * background if the show has finished, then sends the renderer to the scheduler's index.
 */
package app.transition;

import app.shape.draw.ShapeUtil;

class RepaintTask implements Runnable {
    final RepaintScheduler owner;

    RepaintTask(RepaintScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ShapeUtil.setSessionActive(true);
        if (this.owner.view.finished) {
            this.owner.view.canvas2.getGraphics().setColor(this.owner.view.canvas2.getBackground());
            this.owner.view.canvas2.getGraphics().fillRect(0, 0, this.owner.view.canvas2.getWidth(), this.owner.view.canvas2.getHeight());
        }

        this.owner.view.gotoStep(this.owner.index);
    }
}
