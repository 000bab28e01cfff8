package tools.word.model;

import app.attrs.TextDocument;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.editor.input.FormatController;

/**
 * The body of a text document as the macro object model reaches it: the text model that holds its
 * content, the editor that shows and edits it, and the controller of its formats and sections.
 * The model and the editor go under several names in the callers; each of those names gives the
 * same object.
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

    default DocumentModel getDocument() {
        return getModel();
    }

    default DocumentModel getDocumentModel() {
        return getModel();
    }

    default DocumentModel getContentDocument() {
        return getModel();
    }

    default DocumentModel getTextHandle() {
        return getModel();
    }

    /**
     * @return the model as the text document it is
     */
    default TextDocument getTextDocument() {
        return (TextDocument) getModel();
    }

    default TextEditor getTextParagraph() {
        return getEditor();
    }

    default TextEditor getTextEditor() {
        return getEditor();
    }

    default TextEditor dl() {
        return getEditor();
    }

    /**
     * @return the component that shows the body, whose coordinates map to model offsets
     */
    default TextEditor getView() {
        return getEditor();
    }

    /**
     * @return what makes ranges of the body (createRange(start, end))
     */
    default TextEditor getRangeFactory() {
        return getEditor();
    }

    default TextEditor getRangeManager() {
        return getEditor();
    }

    /**
     * @return the settings that the footnotes and the endnotes of the document share
     */
    NoteSettings getNoteSettings();
}
