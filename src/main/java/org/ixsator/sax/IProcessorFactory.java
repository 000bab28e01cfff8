package org.ixsator.sax;

/**
 * Makes the processor for a type of document.
 */
public interface IProcessorFactory {

    IProcessor createProcessor(int type);
}
