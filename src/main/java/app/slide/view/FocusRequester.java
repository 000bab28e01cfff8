/*
 * Runnable that asks its owning SlideEditorPanel for keyboard focus.
 */
package app.slide.view;

class FocusRequester implements Runnable {
	 
	final SlideEditorPanel owner;
	FocusRequester(SlideEditorPanel owner) {
		this.owner = owner;
	}

	public void run() {
		owner.requestFocus();
}
	    
}
