/*
 * When run, asks the given slide canvas for keyboard focus; the page renderer is only kept as a
 * field.
 */
package app.transition;

import app.slide.view.SlideCanvas;

class FocusRequestTask implements Runnable {
    final PageRenderer view;
    private final SlideCanvas component;

    FocusRequestTask(PageRenderer view, SlideCanvas component) {
        this.view = view;
        this.component = component;
    }

    @Override
    public void run() {
        this.component.requestFocus();
    }
}
