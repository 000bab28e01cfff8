package app.view.control;

/**
 * The event handler names a macro module offers, by the kind of module: the names are the ones
 * the macro event handler looks the handlers up by when a document, sheet or the application fires.
 */
public interface VbaConstants {

    /** Events of a document module (module type 1). */
    String[] SHEET_EVENT_NAMES = {"activate", "deactivate", "beforeClose", "beforePrint", "beforeSave",
            "afterSave", "newWorksheet", "newTextDocument", "newPresentation", "open"};

    /** Events of a sheet module (module type 3). */
    String[] CONTROL_EVENT_NAMES = {"activate", "deactivate", "valueChange", "calculate",
            "beforeDoubleClick", "beforeRightClick", "followHyperlink", "selectionChange"};

    /** Events of the application module (module type 16): the document events, run as global macros. */
    String[] WINDOW_EVENT_NAMES = {"activate", "deactivate", "beforeClose", "beforePrint", "beforeSave",
            "afterSave", "newWorksheet", "newTextDocument", "newPresentation", "open"};
}
