/*
 * Holds a picture as a raw byte array, filled either directly or by reading a file whose first
 * block must start with one of two accepted header values. toObject reads a size from offset 25 of
 * the bytes and rejects sizes outside 10000 to 2^32. Otherwise it asks the context to load an
 * object of that size from the bytes, and wraps the bytes in an ImageObject if the context returns
 * null. adjustBeforeSave refreshes the same size field before saving, while most other DoorsObject
 * methods return fixed values or do nothing.
 */
package app.storage;

import app.dalsavia.RecordStream;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.ImageObject;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BinaryPicture implements DoorsObject {

    /**
     * Last value read from offset 25 of data, updated by toObject and adjustBeforeSave; it stays 0
     * until one of them runs on non-null data.
     */
    long size;

    byte[] data;

    public BinaryPicture() {

    }

    public BinaryPicture(File file) {
        // readFile returns null for a null, short or unrecognised file, so data stays null and
        // toObject then returns null.
        data = readFile(file);
    }

    public BinaryPicture(byte[] data) {
        this.data = data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Object toObject(AppContext2 ctx) {
        if (data != null) {
            size = BinaryCodec.readLong(data, 25);
            // Range gate on the stored size: 5000 or 2^33 makes toObject return null, while 10000
            // or 2^32 passes on to loading.
            if (size < 10000 || size > Math.pow(2, 32)) {
                return null;
            }

            // The context gets the first chance to build the object from the bytes; ImageObject is
            // only the fallback when it returns null.
            Object o = ctx.loadObject(0x000017, (int) size, null, data);
            if (o == null) {
                o = new ImageObject((int) size, data);
            }
            return o;
        }
        return null;
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public DoorsObject clone(DoorData srcData, int srcRow,
                             DoorData destData, int destRow, int key_vals) {
        return null;
    }

    @Override
    public void apply(DoorData data, int key_row, int key_vals) {

    }

    @Override
    public void blend(DoorData oldData, int oldRow,
                      DoorData newData, int newRow, int key_row, int key_vals) {

    }

    @Override
    public int getDoorsObjectType() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 0x4d0000;
    }

    @Override
    public long getLongValue(int key_vals) {
        return 0x4d0000L;
    }

    @Override
    public byte[] getBytes(DoorData data, int row) {
        return null;
    }

    @Override
    public void adjustBeforeSave(DoorData doorData, int row,
                                 int attrType) {
        if (data != null) {
            this.size = BinaryCodec.readLong(data, 25);
        }
    }

    @Override
    public void adjustAfterSave(DoorData doorData, int row,
                                int attrType) {

    }

    @Override
    public void adjustAfterOpen(DoorData doorData, int row,
                                int attrType) {

    }

    @Override
    public long writeSegment(RecordStream stream, long internalKey,
                             DoorData doorData, int row, int attrType)
            throws IOException {
        return 0;
    }

    @Override
    public long writeSegmentHeader(RecordStream stream,
                                   DoorData doorData, int row, int attrType)
            throws IOException {
        return 0;
    }

    @Override
    public long getSentinel() {
        return -10000;
    }

    @Override
    public void setTimestamp(long timestamp) {

    }

    @Override
    public long getCountOf(int fromRow, int fromCol, int toRow,
                           int toCol, long limit) {
        return 0;
    }

    private byte[] readFile(File file) {
        // Files shorter than 16 bytes are rejected before any stream is opened.
        if (file == null || file.length() < 16) {
            return null;
        }

        int len;
        byte[] tmp = new byte[2048];
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] res = null;

        try {
            bos = new ByteArrayOutputStream();
            boolean chk = true;
            fis = new FileInputStream(file);

            // Each chunk of up to 2048 bytes is appended first and checked afterwards, so the
            // header test sees the start of the first chunk.
            while ((len = fis.read(tmp)) != -1) {
                bos.write(tmp, 0, len);
                // the first block must start with one of the known headers
                if (chk) {
                    long flag = BinaryCodec.readLong(tmp, 0);
                    if (flag != 16492674416639L && flag != 17592186044415L) {
                        // An unknown header returns null at once; the finally block still closes
                        // both streams.
                        return null;
                    } else {
                        chk = false;
                    }
                }
            }

            // res is set only after the whole file has been copied, so any exception logged below
            // leaves the result null.
            res = bos.toByteArray();
        } catch (Exception e) {
            ErrorLog.log(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
                if (bos != null) {
                    bos.close();
                    bos = null;
                }
            } catch (IOException e) {
            }
        }

        return res;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

}
