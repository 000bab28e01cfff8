/*
 * Runs on the Swing event thread for its scheduler. It marks the drawing session active and leaves
 * drawing mode while the grid is shown. If the show has finished, it clears the frame to its
 * background. It then jumps the controller to the scheduler's delay, used as a step index.
 */
package app.transition;

import app.shape.draw.ShapeUtil;
import emo.system.ShapeContextMenu;

class DelayedRepaintTask implements Runnable {
    final DelayedRepaintScheduler owner;

    DelayedRepaintTask(DelayedRepaintScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ShapeUtil.setSessionActive(true);
        if (ShapeContextMenu.gridVisible) {
            this.owner.view.exitDrawing();
        }

        if (this.owner.view.controller.finished) {
            this.owner.view.getGraphics().setColor(this.owner.view.getBackground());
            this.owner.view.getGraphics().fillRect(0, 0, this.owner.view.getWidth(), this.owner.view.getHeight());
        }

        // hitEnabled is true only for the duration of the gotoStep call and is dropped right after
        // it.
        this.owner.view.controller.hitEnabled = true;
        this.owner.view.controller.gotoStep(this.owner.delay);
        this.owner.view.controller.hitEnabled = false;
    }

}
