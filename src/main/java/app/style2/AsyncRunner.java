/*
 * Runnable that calls onSelectionEnd on its DocumentPane when run; the PasteHandler kept in owner
 * is not read by run.
 */
package app.style2;

import app.editor.input.DocumentPane;

class AsyncRunner implements Runnable {
	private final DocumentPane target;
    final PasteHandler owner;

	AsyncRunner(PasteHandler owner, DocumentPane target) {
        this.owner = owner;
		this.target = target;
	}

	@Override
	public void run() {
		target.onSelectionEnd();
	}
}
