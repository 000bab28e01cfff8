package app.export;

import app.view.layout.SheetContext;
import emo.system.CallbackHandler;

/**
 * The view and the sheet that a picture export (or its preview) works on. The one who starts the
 * export sets them; PrintController dispatches the view and takes its pages from the sheet while
 * a picture export runs.
 */
public class ExportContext {

	/** The view whose pages are exported. */
	public static CallbackHandler activeView;

	/** The sheet of that view, with its selection and print settings. */
	public static SheetContext activeSheet;
}
