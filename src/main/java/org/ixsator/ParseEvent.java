package org.ixsator;

/**
 * What a parser tells its listeners of: the start of a document (type 0) or its end (type 1).
 */
public class ParseEvent {

    /** A new document is about to be read. */
    public static final int START_DOCUMENT = 0;
    /** The document has been read. */
    public static final int END_DOCUMENT = 1;

    private final int eventType;

    public ParseEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
