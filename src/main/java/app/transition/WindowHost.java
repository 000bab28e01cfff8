/*
 * When run, shows the renderer's current slide. The second argument is false while currentDelay is
 * below a positive stepCount, and true once it equals stepCount or when there are no steps. Any
 * other state does nothing.
 */
package app.transition;

class WindowHost implements Runnable {
    final PageRenderer view;

    WindowHost(PageRenderer view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view.stepCount > 0 && this.view.currentDelay < this.view.stepCount) {
            this.view.showSlide(this.view.currentIndex2, false, false);
            return;
        }
        if ((this.view.stepCount > 0 && this.view.currentDelay == this.view.stepCount) || this.view.stepCount == 0) {
            this.view.showSlide(this.view.currentIndex2, true, false);
        }
    }
}
