/*
 * Runnable that calls showMode(4) on its owning SlideEditorPanel.
 */
package app.slide.view;

class DelayedRefresh implements Runnable {
	 
	final SlideEditorPanel owner;
	DelayedRefresh(SlideEditorPanel owner) {
		this.owner = owner;
	}

	public void run() {
		owner.showMode(4);
}
	    
}
