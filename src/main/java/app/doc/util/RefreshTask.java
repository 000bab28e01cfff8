/*
 * Deferred refresh: when run, it calls the handler's refreshPanel for the editor only if the main
 * control status is 1.
 */
package app.doc.util;

class RefreshTask implements Runnable {

	final PropertyHandler owner;
	private final TextEditor target;
	
    RefreshTask(final PropertyHandler handler, final TextEditor editor) {
        this.owner = handler;
        this.target = editor;
    }

    @Override
    public void run() {
        if (this.target.getMainControl().status == 1) {
        	this.owner.refreshPanel(this.target);
        }
    }
}
