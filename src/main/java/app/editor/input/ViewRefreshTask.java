/*
 * Runnable that asks the handler to refresh the given editor's panel, but only if the editor's
 * context has application type 1 at the time the task runs.
 */
package app.editor.input;

import app.doc.util.TextEditor;

/**
 * 在应用类型为1时刷新视图的任务; 
 */
class ViewRefreshTask implements Runnable {

	ViewRefreshTask(ViewModeHandler thread, TextEditor t) {
		_view = t;
		handler = thread;
	}

	@Override
	public void run() {
		if(_view.getContext().appType == 1)
			handler.refreshPanel(_view);
	}

	final ViewModeHandler         handler;

	private final TextEditor        _view;
}
