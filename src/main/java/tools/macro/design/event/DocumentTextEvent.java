package tools.macro.design.event;

import emo.doors.Document2;

import java.util.EventObject;

/**
 * Text that a document gave a macro module: the document and the text.
 */
public class DocumentTextEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String text;

    public DocumentTextEvent(Document2 source, String text) {
        super(source);
        this.text = text;
    }

    public Document2 getDocument() {
        return (Document2) getSource();
    }

    public String getText() {
        return text;
    }
}
