/*
 * Runnable that asks the owning cell editor's text pane for keyboard focus.
 */
package app.text.layout;

class FocusTask implements Runnable {

    final CellEditor2 owner;

    FocusTask(CellEditor2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.textPane.requestFocus();
    }
}
