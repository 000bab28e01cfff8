package org.milato;

/**
 * Told by a {@link DispatchHandler} when an element of the path it was added for starts and ends
 * while a document is parsed. A true answer has the element detached from the tree once it has
 * ended, so that a large document need not be kept whole.
 */
public interface ElementHandler {

    boolean onStart(ElementPath path);

    boolean onEnd(ElementPath path);
}
