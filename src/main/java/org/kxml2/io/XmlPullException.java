package org.kxml2.io;

/**
 * Thrown by {@link KXmlParser} on XML that it cannot read.
 */
public class XmlPullException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlPullException(String message) {
        super(message);
    }
}
