package org.kxml2.io;

/**
 * A pull parser over XML, as the office filters read their parts: element and attribute names are
 * reported as written (with their prefixes), and the "INS" methods and {@link #equalsName} look at
 * the local part only. The event codes are those of the XmlPull API.
 */
public interface XmlPullParser {

    int START_DOCUMENT = 0;
    int END_DOCUMENT = 1;
    int START_TAG = 2;
    int END_TAG = 3;
    int TEXT = 4;
    int CDSECT = 5;
    int ENTITY_REF = 6;
    int IGNORABLE_WHITESPACE = 7;
    int PROCESSING_INSTRUCTION = 8;
    int COMMENT = 9;
    int DOCDECL = 10;

    /** Moves to the next event: a tag, a text (CDATA and character references joined in) or the end. */
    int next() throws Exception;

    /** Moves to the next event, reporting comments, processing instructions and CDATA apart. */
    int nextToken() throws Exception;

    int getEventType();

    /** Fails unless the current event is of that type and, when a name is given, of that name. */
    void require(int type, Object name) throws Exception;

    /** The number of elements open, the current start or end tag included. */
    int getDepth();

    /** The name of the current tag as written, such as "w:p". */
    String getName();

    /** The name of the current tag without its prefix. */
    String getNameINS();

    /** The prefix of the current tag, or null. */
    String getNameSpace();

    /** The index of the ':' in the current tag's name, or -1. */
    int getNameSplit();

    /** Whether the current tag's local name is that name. */
    boolean equalsName(String name);

    boolean isEmptyElementTag();

    String getText();

    int getAttributeCount();

    String getAttributeName(int index);

    String getAttributeValue(int index);

    /** The index of the ':' in the attribute's name, or -1. */
    int getAttributeNameSplit(int index);

    /** The value of the attribute of that name as written, or null. */
    String getAttributeValue(String name);

    /** The value of the attribute whose local name is that name, or null. */
    String getAttributeValueINS(String name);

    /** Moves from a start tag to its end tag. */
    void skipSubTree() throws Exception;

    void close();
}
