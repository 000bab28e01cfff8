/*
 * Runnable that asks its ZoomView for window focus when run, so a focus request can be deferred.
 */
package app.view;

class FocusRequest
        implements Runnable {
    final ZoomView view;

    FocusRequest(ZoomView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.requestFocusInWindow();
    }
}
