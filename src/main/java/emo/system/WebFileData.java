package emo.system;

/**
 * A file handed to the launcher shell to be opened by the application of its type: the packets
 * built here are the data of a shell message of code 32.
 */
public class WebFileData {

    /** The file type, as the document kit reads it from the file. */
    private final int type;

    /** The file's path. */
    private final String path;

    public WebFileData(int type, String path) {
        this.type = type;
        this.path = path;
    }

    /** The packet for a file of the type at the path: the type, then the path. */
    public static Object[] buildPacket(int type, String path) {
        return new Object[] {Integer.valueOf(type), path};
    }

    /**
     * The packet of this file followed by the key, by which the shell tells apart the files it is
     * sent.
     */
    public Object[] packWithKey(int key) {
        return new Object[] {Integer.valueOf(type), path, Integer.valueOf(key)};
    }
}
