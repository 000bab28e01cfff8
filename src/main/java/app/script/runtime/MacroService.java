package app.script.runtime;

import java.util.Vector;

import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.macro.model.BinderImpl;
import emo.macro.model.UndoRedoManager;
import emo.system.AppContext2;

/**
 * The registry of the macro controller: one BinderImpl for the process, made by init for the
 * first context that asks and handed out by getController until then null.
 */
public class MacroService {

	/** Part of a document that holds its macro project. */
	private static final int PROJECT_PART = 600004;

	private static BinderImpl controller;

	/** The macro controller, or null before init. */
	public static BinderImpl getController() {
		return controller;
	}

	/**
	 * Makes the macro controller over the documents open in the context's windows, the active
	 * one first in line as its current document; a controller made before stays.
	 */
	public static synchronized void init(AppContext2 app) {
		if (controller != null) {
			return;
		}
		ConfigStore store = app.getDocumentManager();
		Vector docs = store != null ? store.getVisibleBinders() : new Vector();
		Document2 active = store != null ? store.getCurrent() : null;
		if (active != null && docs.remove(active)) {
			docs.add(0, active);
		}
		DoorData[] cells = new DoorData[docs.size()];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = ((Document2) docs.get(i)).getDoorData(PROJECT_PART);
		}
		DoorData cell = active != null ? active.getDoorData(PROJECT_PART) : null;
		controller = new BinderImpl(app, cell, cells, new UndoRedoManager());
	}

	/** The document type of the application frame that holds the document (1 for word processing). */
	public static int getDocType(Document2 doc) {
		return doc.getApp().getApp().getDocumentType();
	}
}
