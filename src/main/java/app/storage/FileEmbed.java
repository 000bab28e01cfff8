/*
 * Embeds an external file in a document record as its name, an int length and its raw bytes.
 * writeSegmentHeader writes the file's base name through DocObjectCodec, then the length and the
 * file contents. writeSegment reads the same layout back from the stream. When the byte read
 * reports a nonzero status, it writes the bytes to a file of the stored name under a Temp folder
 * of application path 6 and points file at that copy. IOExceptions in both stream methods are
 * swallowed and both return -1.
 */
package app.storage;

import app.dalsavia.DocObjectCodec;
import app.dalsavia.RecordStream;
import game.commonkit.DocumentFileKit;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.system.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEmbed implements DoorsObject {

    /**
     * Holds the full path given to the constructor, the base name after writeSegmentHeader, or the
     * stored name after writeSegment.
     */
    String fileName = null;
    File file = null;
    String tempDir = null;

    public FileEmbed() {
    }

    public FileEmbed(String path) {
        file = new File(path);
        fileName = path;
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
        return -1;
    }

    public int getDoorsObjectType() {
        return 15;
    }

    public int getInternalType() {
        return 15;
    }

    public void blend(DoorData oldData, int oldRow, DoorData newData,
                      int newRow, int key_row, int key_vals) {
    }

    public void adjustBeforeSave(DoorData data, int row, int attrType) {
    }

    public void adjustAfterOpen(DoorData data, int row, int attrType) {
    }

    public void adjustAfterSave(DoorData data, int row, int attrType) {
    }

    public long writeSegment(RecordStream stream, long internalKey,
                             DoorData data, int row, int attrType)
            throws IOException {
        try {
            fileName = (String) DocObjectCodec.instance.read(stream, null);
            int size = stream.readInt();
            byte[] objectBytes = new byte[size];
            int status = stream.readBytes(objectBytes, 0, size);
            if (status != 0) {
                // Either separator ends the directory part, e.g. "dir\\pic.png" gives pos 3 and
                // the name "pic.png"; with neither, pos is -1 and the whole name is used.
                int pos = Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf('/'));
                // Embedded files with the same stored name map to the same temp path, so a later
                // one replaces the earlier copy on disk.
                String newPath = getTempDir() + fileName.substring(pos + 1);
                writeBytes(newPath, objectBytes);

                file = new File(newPath);
            }
        } catch (IOException e) {
        }

        return -1;
    }

    private String getTempDir() {
        // Built once per instance: the base path gets a trailing separator, then "Temp", and the
        // directory is created if it does not exist.
        if (tempDir == null) {
            tempDir = AppPaths.getPath(6);
            if (!tempDir.endsWith(File.separator)) {
                tempDir += File.separator;
            }
            tempDir += "Temp" + File.separator;
            File file = new File(tempDir);
            if (!file.exists()) {
                DocumentFileKit.ensureDirectory(file.getAbsolutePath());
            }
        }
        return tempDir;
    }

    public long writeSegmentHeader(RecordStream stream, DoorData data, int row, int attrType) throws IOException {
        try {
            // Only File.separatorChar is stripped here, so the name written is the part after the
            // last platform separator.
            int pos = fileName.lastIndexOf(File.separatorChar);
            fileName = pos < 0 ? fileName : fileName.substring(pos + 1);
            DocObjectCodec.instance.save(fileName, stream, null);
            // A null file writes length 0 and readBytes returns an empty array; a missing file
            // also gives length 0, and the FileNotFoundException from readBytes is swallowed after
            // that zero is written.
            long length = (file == null ? 0 : file.length());
            stream.writeInt((int) length);
            byte[] objectBytes = readBytes(file);
            stream.writeBytes(objectBytes, 0, (int) length);
        } catch (IOException e) {
        }

        return -1;
    }

    public byte[] getBytes(DoorData data, int row) {
        return null;
    }

    /**
     * Reads the whole file into an array sized from file.length(); a null file gives an empty
     * array and an early end of stream throws IOException.
     */
    public byte[] readBytes(File file)
            throws IOException {
        if (file == null) {
            return new byte[0];
        }

        InputStream inputStream = new FileInputStream(file);
        long size = file.length();
        size = file.length();
        byte[] returnValue = new byte[(int) size];
        int offset = 0;
        // A single read may return fewer bytes than asked, so the loop keeps reading until the
        // array is full or read returns -1.
        while ((offset < returnValue.length)
                && ((size = inputStream.read(returnValue,
                offset, returnValue.length - offset)) >= 0)) {

            offset += size;
        }
        inputStream.close();
        if (offset < returnValue.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        return returnValue;
    }

    private void writeBytes(String filePath, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(filePath);
        out.write(bytes);
        out.close();
    }

    public String getFileName() {
        return fileName;
    }

    public long getSentinel() {
        return -10000;
    }

    public void setTimestamp(long timestamp) {
    }

    public long getCountOf(int fromRow, int fromCol, int toRow, int toCol, long limit) {
        return -1;
    }

    public File getFile() {
        return file;
    }

    public void bindTo(DoorData data, int row, Document2 doc,
                       int attrType) {
    }

    public int getAttrType() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }
}
