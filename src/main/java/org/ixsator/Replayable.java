package org.ixsator;

import com.sun.org.apache.xerces.internal.xni.XMLDocumentHandler;

/**
 * A document handler that keeps the events it is given so that they can be handed on later to
 * the handler it stands in for.
 */
public interface Replayable extends XMLDocumentHandler {

    /** Starts over in front of that handler, before a start tag (isStartElement) or not. */
    void resetVaribles(XMLDocumentHandler originalDocumentHandler, boolean isStartElement);
}
