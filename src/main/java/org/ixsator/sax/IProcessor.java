package org.ixsator.sax;

import org.milato.Document;

/**
 * Takes the document that a parser reads: it is told when the start of the document (for HTML,
 * its head) has been read, so that it can look at it and add its element handlers to the
 * document, and when the whole document has been read.
 */
public interface IProcessor {

    /** The start of the document has been read; the processor adds its handlers. */
    void parser(Document document);

    /** The whole document has been read. */
    void endDocument(Document document);

    /** Whether the parser is to stop reading. */
    boolean stopParser();

    /** The type of the document, as the processor found it. */
    int getParsingFileType();

    /** The document could not be read. */
    void handleError();

    /** A value that the parser found in the document, such as its character set. */
    void setValue(String key, String value);
}
