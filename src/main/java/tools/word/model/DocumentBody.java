package tools.word.model;

import app.attrs.TextDocument;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.editor.input.FormatController;

/**
 * The body of a text document as the macro object model reaches it: the text model that holds its
 * content, the editor that shows and edits it, and the controller of its formats and sections.
 */
public interface DocumentBody {

    /**
     * @return the text model of the body
     */
    DocumentModel getModel();

    /**
     * @return the editor that shows the body and edits its model
     */
    TextEditor getEditor();

    /**
     * @return the controller of the body's formats and sections
     */
    FormatController getController();

    /**
     * @return the model as the text document it is
     */
    default TextDocument getTextDocument() {
        return (TextDocument) getModel();
    }

    /**
     * @return the settings that the footnotes and the endnotes of the document share
     */
    NoteSettings getNoteSettings();
}
