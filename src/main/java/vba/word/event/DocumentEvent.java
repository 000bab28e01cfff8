/*
 * Carries the document an event came from as its source; getDocument casts the source back, and a
 * null document makes the EventObject constructor throw.
 */
package vba.word.event;

import java.util.EventObject;

import vba.word.Document;

/**
 * <p>
 * <code>DocumentEvent</code> 文档中触发的事件
 * </p>
 */
public class DocumentEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DocumentEvent(Document document) {
        super(document);
    }

    public Document getDocument() {
        return (Document) getSource();
    }
}
