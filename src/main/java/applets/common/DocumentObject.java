package applets.common;

import java.io.Serializable;

/**
 * A document as it travels between the web office control and its server: the file's bytes, sent
 * as a serialized object in an upload's body and read back from a download's response.
 */
public class DocumentObject implements Serializable {

    /** The bytes of the document's file. */
    public byte[] data;
}
