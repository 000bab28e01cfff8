/*
 * Runnable that focuses the owner's mainView component when mainView and its component are both
 * non-null.
 */
package app.slide.view;

class WindowFocusRequester implements Runnable {
	 
	final SlideEditorPanel owner;
	WindowFocusRequester(SlideEditorPanel owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.mainView != null && owner.mainView.getComponent() != null) {
			owner.mainView.getComponent().requestFocusInWindow();
		}
}
	    
}
