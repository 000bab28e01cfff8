package app.bridge;

import app.doc.util.TextEditor;

/** Вызывает DocumentActions.doRunOnEdt для редактора документа. */
class SelectionRunnable implements Runnable {
	/** Редактор документа. */
	private final TextEditor document;
	/** Создает объект для заданного редактора.
	 *
	 * @param document редактор документа. */
	SelectionRunnable(TextEditor document) {
		// The editor is kept for the later run() call.
		this.document = document;
	}
	@Override
	public void run() {
		// Called whenever this runnable is executed, for example when queued on a thread.
		DocumentActions.doRunOnEdt(document);
	}
}
