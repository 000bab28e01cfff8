/*
 * Refers to picture data either as an ordinary file path or as a "location|offset|size" reference
 * into another file, and moves it in and out of document records. The constructor decides whether
 * the path also names a real file. writeSegment takes picture bytes from a record. In the older
 * layout (flag mask up to 7), or when the document has no location, debug is on or caching is off,
 * it copies them to a randomly named temp file and registers that; otherwise it registers a
 * reference into the document's own file. writeSegmentHeader writes a boolean, an int length and
 * the bytes, taken from a referenced range or the whole file, and ContentHelper keeps the
 * registered links and temp files.
 */
package app.storage;

import app.dalsavia.RecordStream;
import game.commonkit.DocumentFileKit;
import game.commonkit.OleFileUtils;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.system.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Random;

public class LinkedPicture implements DoorsObject {

    /**
     * Holds a file path, a random temp path, or a "file|offset|size" reference, depending on how
     * the picture was created or last read.
     */
    private String path = null;

    /**
     * Set only when the constructor judges the path to be a real file; stays null for references
     * and temp-style names.
     */
    private File file;

    private transient WorkbookDocument document;

    private String tempDir;

    /**
     * Shared by all instances; temp file names are a random long followed by the original
     * extension.
     */
    private static transient Random random = new Random();

    /**
     * Set through setReady; when true, isAvailable reports the picture as available regardless of
     * the file.
     */
    private boolean ready;

    public LinkedPicture() {

    }

    public LinkedPicture(String path, Document2 doc) {
        document = ((WorkbookDocument) doc);

        // A path containing '|' is a reference into another file, so no File is created for it.
        if (path.contains("|")) {
            this.path = path;
        } else if (path.lastIndexOf(".") > 0) {
            String name = path.substring(0, path.lastIndexOf("."));

            try {
                // If the part before the last dot parses as a long, as with the random temp names
                // such as "-8123.png", file stays null; "C:\\pics\\a.png" fails to parse and gets
                // a File.
                Long.valueOf(name);
                this.path = path;
            } catch (Exception e) {
                this.path = path;
                file = new File(path);
            }
        } else {
            this.path = path;
            file = new File(path);
        }
    }

    public void apply(DoorData data, int key_row, int key_vals) {

    }

    public Object clone() {
        return null;
    }

    public DoorsObject clone(DoorData srcData, int srcRow, DoorData destData, int destRow, int key_vals) {
        return null;
    }

    public long getLongValue(int key_vals) {
        // Requires file to be set; it returns the length in bytes of the linked file.
        return file.length();
    }

    boolean isAvailable() {
        // Available when the document has changes, when ready is set, when the path contains the
        // marker, or when the file exists and is no longer than getMaxSize, e.g. 30 timeout
        // seconds allow 30000 bytes.
        return (document != null && document.isChanged()) || ready || path != null && path.indexOf(ContentHelper.MARKER) >= 0
                || (file != null && file.exists() && file.length() <= getMaxSize());
    }

    public int getDoorsObjectType() {
        return 16;
    }

    public int getInternalType() {
        return 16;
    }

    public void blend(DoorData oldData, int oldRow, DoorData newData,
                      int newRow, int key_row, int key_vals) {
    }

    public void adjustBeforeSave(DoorData data, int row, int attrType) {

    }

    public void adjustAfterOpen(DoorData data, int row, int attrType) {

    }

    public long writeSegment(RecordStream stream, long internalKey,
                             DoorData data, int attrType, int row)
            throws IOException {
        try {
            // Older layout: the first internalKey bytes of the stream buffer are the picture
            // itself, with no flag or length prefix.
            if (stream.getFlagMask() <= 7) {
                byte[] tmp = new byte[(int) internalKey];
                System.arraycopy(stream.toByteArray(), 0, tmp, 0, (int) internalKey);

                // Column 1 of the row holds the picture name and column 2 its index array, both
                // passed on to registerLink.
                String name = (String) data.getValue(1, row);
                int[] idx = (int[]) data.getValue(2, row);

                int pos = name.lastIndexOf('.');
                // The name's extension is kept, e.g. "logo.jpg" becomes Temp/<random long>.jpg; a
                // name with no dot is appended whole.
                path = getTempDir() + random.nextLong() + (pos == -1 ? name : name.substring(pos));

                writeBytes(path, tmp);
                ContentHelper.registerTempFile(path);
                ContentHelper.registerLink(name, path, idx, data, attrType, row);
            } else {
                // Above mask 11 a boolean precedes the length, so the picture bytes start at
                // offset 5 instead of 4 in the buffer.
                boolean hasFlag = stream.getFlagMask() > 11;
                if (hasFlag) {
                    stream.readBoolean();
                }
                int size = stream.readInt();
                if (size > 0) {
                    String name = (String) data.getValue(1, row);

                    // Names containing a separator or the marker turn on the document's link flag,
                    // taking the document from the binder if the constructor did not set it.
                    if (name.indexOf(File.separator) >= 0 || name.indexOf(ContentHelper.MARKER) >= 0) {
                        if (document == null) {
                            document = ((WorkbookDocument) data.getBinder());
                        }
                        document.getSettings().setLinkFlag(true);
                    }

                    int[] idx = (int[]) data.getValue(2, row);
                    // Clips the declared size to the bytes actually in the buffer after the
                    // prefix: size 1000 with a 800-byte buffer and flag gives min(1000, 795) =
                    // 795.
                    int validSize = Math.min(size, stream.toByteArray().length - (hasFlag ? 5 : 4));

                    if (data.getBinder().getLocation() == "" || RecordStream.isDebug() || ContentHelper.NO_CACHE) {
                        byte[] tmp = new byte[validSize];
                        System.arraycopy(stream.toByteArray(), (hasFlag ? 5 : 4),
                                tmp, 0, validSize);

                        int pos = name.lastIndexOf('.');
                        path = getTempDir() + random.nextLong()
                                + (pos == -1 ? name : name.substring(pos));

                        // Marker names always get a .png temp file, whatever their own extension.
                        if (name.indexOf(ContentHelper.MARKER) >= 0) {
                            path = getTempDir() + random.nextLong() + ".png";
                        }
                        writeBytes(path, tmp);
                        // Metafiles are converted into a second temp file, and path then points at
                        // the converted copy.
                        if (name.endsWith(".emf") || name.endsWith(".wmf")) {
                            String metaFile = getTempDir() + random.nextLong()
                                    + name.substring(name.lastIndexOf('.'));
                            OleFileUtils.convertMetafile(path, metaFile);
                            path = metaFile;
                        }
                        ContentHelper.registerTempFile(path);
                        ContentHelper.registerLink(name, path, idx, data, attrType, row);
                    } else {
                        // link to the data inside the document as "location|offset|size"
                        String docPath = data.getBinder().getLocation();
                        // For ftp locations the settings' URL base is used instead of the location
                        // itself.
                        if (docPath.toLowerCase().startsWith("ftp://")) {
                            docPath = data.getBinder().getSettings().getUrlBase();
                        }

                        // The offset is the stream tag plus the prefix length, e.g. tag 2000 with
                        // flag gives "doc|2005|795".
                        ContentHelper.registerLink(name, docPath + "|"
                                        + (stream.getTag() + (hasFlag ? 5 : 4)) + "|" + validSize,
                                idx, data, attrType, row);
                    }
                }
            }
        } catch (IOException e) {
        }

        return -1;
    }

    private String getTempDir() {
        if (tempDir == null) {
            tempDir = AppPaths.getPath(6);
            if (!tempDir.endsWith(File.separator)) {
                tempDir += File.separator;
            }
            tempDir += "Temp" + File.separator;
            File file = new File(tempDir);
            if (!file.exists()) {
                DocumentFileKit.ensureDirectory(tempDir);
            }
        }
        return tempDir;
    }

    public long writeSegmentHeader(RecordStream stream, DoorData data, int row, int attrType)
            throws IOException {
        try {
            if (file != null) {
                String f = file.getPath();
                // When path is one character longer than the file path, contains '/', and its
                // backslash form does not hold the file path at index 1, path is reset to the
                // file's own path.
                if (path.length() == f.length() + 1 && path.contains("/") && path.replace('/', '\\').indexOf(f) != 1) {
                    path = file.getPath();
                }
            }

            // Temp-style names (a long before the extension) are mapped back to their registered
            // name through ContentHelper before saving.
            if (path.lastIndexOf(".") > 0) {
                String name = path.substring(0, path.lastIndexOf("."));
                try {
                    Long.valueOf(name);
                    path = ContentHelper.resolveName(path, null);
                } catch (Exception e) {
                }
            }

            // "file|offset|size" entries are copied from the linked file
            if (path.indexOf('|') > 0) {
                String resolvedName = ContentHelper.resolveName(null, path);
                boolean isEmz = resolvedName.endsWith(".emz") || resolvedName.endsWith(".wmz") ? true : false;
                // Reference entries always write false as the leading boolean.
                stream.writeBoolean(false);

                path = path.trim();
                int pos1 = path.indexOf('|');
                if (pos1 != -1) {
                    String fileName = path.substring(0, pos1);
                    int pos2 = path.indexOf('|', pos1 + 1);
                    // Parses the reference, e.g. "C:\\d.doc|2005|795" gives fileName "C:\\d.doc",
                    // pos 2005 and size 795.
                    int pos = Integer.valueOf(path.substring(pos1 + 1, pos2));
                    int size = Integer.valueOf(path.substring(pos2 + 1, path.length()));

                    stream.writeInt(size);

                    String base = data.getBinder().getSettings().getDocBase();
                    // Records, relative to the stream tag, where the copied bytes will sit inside
                    // the document being saved, so the link can later point there.
                    ContentHelper.storeLink(path, base + "|" + (stream.getTag() + 9)
                            + "|" + size);

                    byte[] bytes = readBytes(new File(fileName), pos, size);
                    stream.writeBytes(bytes, 0, size);
                } else {
                    stream.writeInt(0);
                }
            } else {
                // The leading boolean is true for existing .emf, .wmf, .emz and .wmz files, but
                // only .emf and .wmf are rewritten through writeMetafile.
                boolean isEmf = false;
                if (file != null && file.exists()
                        && (path.endsWith(".emf") || path.endsWith(".wmf"))) {
                    stream.writeBoolean(true);
                    isEmf = true;
                } else if (file != null && file.exists()
                        && (path.endsWith(".emz") || path.endsWith(".wmz"))) {
                    stream.writeBoolean(true);
                } else {
                    stream.writeBoolean(false);
                }

                // When isAvailable is false, a zero length is written and no picture bytes follow.
                if (isAvailable()) {

                    long position = stream.getLength();
                    stream.writeInt((int) file.length());
                    ContentHelper.storeLink(path, path);

                    if (isEmf) {
                        if (!OleFileUtils.writeMetafile(file.getPath(), stream)) {
                            stream.writeInt(0);
                        }

                        long position2 = stream.getLength();

                        // rewrite the length prefix with the number of bytes actually written
                        stream.seekWithin(position);
                        // The converted metafile size can differ from the file length, so the
                        // prefix is patched: position 100 and position2 600 give 600 - 100 - 4 =
                        // 496 bytes.
                        stream.writeInt((int) (position2 - position - 4));
                        stream.seekWithin(position2);
                    } else {
                        byte[] bytes = readBytes(file, 0, (int) file.length());
                        stream.writeBytes(bytes, 0, (int) file.length());
                    }
                } else {
                    stream.writeInt(0);
                }
            }
        } catch (IOException e) {

        }

        return -1;
    }

    public String copyToTemp(String filePath) {
        // Paths already inside the temp folder, by exact prefix or by normalized lower-case
        // prefix, are returned unchanged.
        if ((filePath == null) || (filePath.indexOf(getTempDir()) == 0)) {
            return filePath;
        }
        if ((filePath != null)
                && (ImageUtils.normalizePath(filePath).indexOf(getTempDir().toLowerCase()) == 0)) {
            return filePath;
        }

        int i = filePath.lastIndexOf('.');
        // Without an extension after the first character, no temp copy is made and null is
        // returned.
        if (i <= 0) {
            return null;
        }

        RandomAccessFile in = null;
        RandomAccessFile out = null;
        String tmp = null;
        try {
            tmp = getTempDir() + random.nextLong() + filePath.substring(i);
            int buffer_s = 16 * 2 * 1024;
            byte[] data = new byte[buffer_s];
            in = new RandomAccessFile(filePath, "r");
            out = new RandomAccessFile(tmp, "rw");

            int size;
            while ((size = in.read(data, 0, buffer_s)) > 0) {
                out.write(data, 0, size);
                // Copying stops after the first chunk shorter than the 32 KB buffer.
                if (size != buffer_s) {
                    break;
                }
            }
        } catch (Throwable t) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Throwable t) {
            }
        }

        // Errors during the copy are ignored, and the temp path is still returned once it has been
        // built.
        return tmp;
    }

    /**
     * Opens the file, seeks to from and reads up to size bytes in a single call into a new array
     * of that size.
     */
    private byte[] readBytes(File file, int from, int size) throws IOException {
        RandomAccessFile input = new RandomAccessFile(file, "r");
        input.seek(from);
        byte[] returnValue = new byte[size];
        input.read(returnValue, 0, size);
        input.close();
        return returnValue;
    }

    private void writeBytes(String filePath, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(filePath);
        out.write(bytes);
        out.close();
    }

    public byte[] getBytes(DoorData data, int row) {
        return null;
    }

    public long getSentinel() {
        return -10000;
    }

    public void setTimestamp(long timestamp) {

    }

    public long getCountOf(int fromRow, int fromCol, int toRow, int toCol, long limit) {
        return -1;
    }

    public void adjustAfterSave(DoorData data, int row,
                                int attrType) {

    }

    public String getPath() {
        return path;
    }

    public int getAttrType() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }

    public void bindTo(DoorData data, int row, Document2 doc,
                       int attrType) {

    }

    private long getMaxSize() {
        // Timeout seconds times 1000, used by isAvailable as a byte limit; it requires document to
        // be set.
        return document.getContext().getOptions().getTimeoutSeconds() * 1000L;
    }

    void setReady(boolean isReady) {
        ready = isReady;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
