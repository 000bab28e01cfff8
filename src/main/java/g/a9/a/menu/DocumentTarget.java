/*
 * Contract for objects tied to a TextEditor: refresh, detach, document access.
 */
package g.a9.a.menu;

import app.doc.util.TextEditor;

public interface DocumentTarget {

    void detach();

    void refresh();

    TextEditor getDocument();



}
