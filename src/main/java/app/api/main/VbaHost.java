package app.api.main;

import emo.doors.Document2;

/**
 * The macro projects of the open documents, as the macro object model reaches them: a project is
 * made for a document, closed with it, asked for its macros and made to run one of them.
 */
public interface VbaHost {

    /**
     * Makes the macro project of a document.
     *
     * @param type the kind of document: 1 a text document, 2 a workbook
     * @param binder the document
     * @return the project's handle, or -1 when no project could be made
     */
    long createProject2(int type, Object binder);

    /**
     * Closes the macro project of a document.
     */
    void closeProject(Object binder);

    /**
     * @return whether a macro project of the document is open
     */
    boolean isProjectLoaded(Document2 binder, String projectName);

    /**
     * Runs a macro of the document's project.
     *
     * @param module the name of the module that holds the macro
     * @param methodName the macro's name
     * @param param the macro's arguments
     * @return the result code of the run, -1 when it could not be run
     */
    int runMacro(Document2 binder, String module, String methodName, Object param);

    /**
     * @return the macros of the document's project, each an array of the document, the module's
     *         name and the macro's name; null when they could not be read
     */
    Object[] getMacros(Document2 binder);

    /**
     * Binds a view of the document to a module of its project.
     *
     * @param hObject the handle of the view's object
     */
    void bindViewToProject(Document2 doc, String moduleName, long hObject);
}
