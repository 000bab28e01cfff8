/*
 * Runnable that focuses the owner's sidebar when activePane is 1, or its editor view when
 * activePane is 3. Other values do nothing.
 */
package app.slide.view;

class InputFocusRequester implements Runnable {
	 
	final SlideEditorPanel owner;
	InputFocusRequester(SlideEditorPanel owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.activePane == 1) {
			if (owner.sidebar != null) {
				owner.sidebar.requestFocusInWindow();
			}
		} else if (owner.activePane == 3) {
			if (owner.getEditorView() != null) {
				owner.getEditorView().requestFocusInWindow();
			}
		}
	}
	    
}
