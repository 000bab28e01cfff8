package org.ixsator;

import com.sun.org.apache.xerces.internal.xni.Augmentations;
import com.sun.org.apache.xerces.internal.xni.QName;
import com.sun.org.apache.xerces.internal.xni.XMLAttributes;
import com.sun.org.apache.xerces.internal.xni.XMLDocumentHandler;

import javax.swing.event.ChangeListener;

/**
 * A document handler that keeps the events it is given so that they can be handed on later to
 * the handler it stands in for.
 */
public interface Replayable extends XMLDocumentHandler {

    /** Starts over in front of that handler, before a start tag (isStartElement) or not. */
    void resetVaribles(XMLDocumentHandler originalDocumentHandler, boolean isStartElement);

    /** Hands the kept events, in their order, to the handler. */
    void replay(XMLDocumentHandler originalDocumentHandler);

    /** Keeps events until the element of that code ends, or the depth passes the limit. */
    void setFindEndTag(int elementCode, int depthLimit);

    /** The handler the kept events go to. */
    XMLDocumentHandler getOriginalDocumentHandler();

    /** The element whose content is kept; its events are replayed in front of the kept ones. */
    void setOwner(QName element, XMLAttributes attributes, Augmentations augmentations);

    /** The depth of the owner element. */
    void setOwerDepth(int depth);

    /** Whether the kept events have been replayed. */
    boolean isJobFinished();

    /** Listeners told of each state the keeping passes through. */
    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);

    /** The last state the keeping passed through, or -1 before the first. */
    int currentState();

    /** Lets go of the kept events and the listeners. */
    void dispose();
}
