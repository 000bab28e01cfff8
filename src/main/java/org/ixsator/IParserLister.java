package org.ixsator;

/**
 * Told by an HTML configuration of the start and the end of each document it reads.
 */
public interface IParserLister {

    void notifyParseEvent(ParseEvent event);
}
