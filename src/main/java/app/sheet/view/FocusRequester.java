/*
 * Runnable that, when run, asks the owning EditSessionHandler's panel for keyboard focus.
 */
package app.sheet.view;

class FocusRequester implements Runnable {
    final EditSessionHandler owner;
    
    FocusRequester(EditSessionHandler h) {
        this.owner = h;
    }
    
    @Override
    public void run() {
        owner.panel.requestFocus();
    }
}
