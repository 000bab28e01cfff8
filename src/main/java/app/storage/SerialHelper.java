package app.storage;

import emo.doors.WorkbookDocument;
import app.dalsavia.RecordStream;

import java.io.IOException;

public class SerialHelper {
    /**
     * Consumes a length-prefixed block and always returns null. A zero or negative length reads
     * only the int. The buffer is capped at 8192 bytes, so a large length is read in chunks rather
     * than allocated at once.
     */
    public static Object skipBlock(RecordStream recordStream) throws IOException {
        int length = recordStream.readInt();
        if (length > 0) {
            byte[] buffer = new byte[Math.min(length, 8192)];
            int remaining = length;
            while (remaining > 0) {
                int chunk = Math.min(remaining, buffer.length);
                recordStream.readBytes(buffer, 0, chunk);
                remaining -= chunk;
            }
        }
        return null;
    }

    // A block is an 8-byte header whose second int holds the payload length.
    public static int nextBlockOffset(byte[] data, int offset) {
        int length = BinaryCodec.readInt(data, offset + 4);
        // A negative length counts as 0. Offset 100 with length 20 gives 128.
        return offset + 8 + (length > 0 ? length : 0);
    }

    public static long storeBlobData(WorkbookDocument workbookDocument, byte[] data, int start, int end) {
        // Copies data[start, end). start == end stores an empty array, and end < start throws
        // NegativeArraySizeException.
        byte[] blob = new byte[end - start];
        System.arraycopy(data, start, blob, 0, end - start);
        // The store is created on first use. The key returned by put is what loadBlobData takes.
        if (workbookDocument.focusState == null) {
            workbookDocument.focusState = new FrameEdge();
        }
        return workbookDocument.focusState.put(blob);
    }

    public static byte[] loadBlobData(WorkbookDocument workbookDocument, long key) {
        // Returns null when nothing has ever been stored for this document.
        if (workbookDocument.focusState != null) {
            return workbookDocument.focusState.get(key);
        }
        return null;
    }
}
