/*
 * Runnable that calls the owner's refreshView when run.
 */
package app.shape.menu;

class RefreshRunner implements Runnable {
    final ActionTarget owner;

    RefreshRunner(ActionTarget owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshView();
    }
}
