/*
 * Holds the scratch state of one write pass. A type 3 buffer always gets a records vector and,
 * unless the flag is set, two read-write streams on temporary files plus lists for paths, shapes,
 * images and texts. Every buffer also has a byte-array cache keyed by int and a countdown counter.
 * Callers append with writePrimary and writeSecondary and fetch the streams back through
 * getPrimary and getSecondary. release closes the streams and empties the cache and lists.
 */
package app.drawing.reader;

import app.office.color.BitFlags;
import app.core.io.DataStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class WriteBuffer {
    private DataStream primaryStream;
    private DataStream secondaryStream;
    private HashMap cache = new HashMap();
    public Vector paths;
    public ArrayList shapes;
    public ArrayList images;
    public  ArrayList texts;
    public Vector records;
    private int count;
    private byte type;

    public WriteBuffer(byte b, boolean flag) throws IOException {
        open(b, flag);
    }

    private void open(byte b, boolean flag) throws IOException {
        type = b;
        // Any other type opens nothing, leaving the streams and lists null.
        if (type == 3) {
            if (!flag) {
                primaryStream = BitFlags.openStream(new File(BitFlags.createTempFileName("cbfspaStream.txt")), "rw", false);
                secondaryStream = BitFlags.openStream(new File(BitFlags.createTempFileName("cbftxbxsStream.txt")), "rw", false);
                paths = new Vector();
                shapes = new ArrayList();
                images = new ArrayList();
                texts = new ArrayList();
            }

            records = new Vector();
        }

    }

    public void setCount(int i) {
        count = i;
    }

    /**
     * Counts down and stops at zero: a count of 2 returns 1, then 0, then 0 again.
     */
    public int nextCount() {
        if (count > 0) {
            count--;
        }

        return count;
    }

    /**
     * A second call with the same key replaces the earlier bytes.
     */
    public void cacheBytes(int i, byte[] bytes) {
        cache.put(i, bytes);
    }

    public byte[] getCached(int i) {
        return (byte[]) cache.get(i);
    }

    public void writePrimary(byte[] bytes) throws IOException {
        primaryStream.writeByteArray(bytes);
    }

    public DataStream getPrimary() throws IOException {
        // Reads a variable-length integer at the current position, which advances the stream, and
        // returns the stream only when that value is non-zero.
        return primaryStream.readVarInt() != 0 ? primaryStream : null;
    }

    public void writeSecondary(byte[] bytes) throws IOException {
        secondaryStream.writeByteArray(bytes);
    }

    public DataStream getSecondary() throws IOException {
        return secondaryStream.readVarInt() != 0 ? secondaryStream : null;
    }

    public void release() {
        if (primaryStream != null) {
            primaryStream.closeStream();
        }

        if (secondaryStream != null) {
            secondaryStream.closeStream();
        }

        if (cache != null) {
            cache.clear();
            cache = null;
        }

        if (paths != null) {
            paths.clear();
            paths = null;
        }

        if (shapes != null) {
            shapes.clear();
            shapes = null;
        }

        if (images != null) {
            images.clear();
            images = null;
        }

        if (texts != null) {
            texts.clear();
            texts = null;
        }

    }
}
