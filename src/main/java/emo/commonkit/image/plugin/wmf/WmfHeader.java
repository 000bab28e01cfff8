/*
 * Reads the fixed header fields of a WMF file and reports its bounds, with both scale factors
 * fixed at 1. If neither bound side was set before read, read scans the records after the header
 * for window-extent records to size the picture, with 400 by 300 as the default. It then seeks
 * back to where the scan began, so later record reading starts from the first record.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.Rectangle;
import java.io.IOException;

/**
 *  WMF文件头。读取文件头的各字段；未给出边界时，从SETWINDOWEXT记录推算宽高。
 */
public class WmfHeader  implements EditState {

    protected int boundsX;
    protected int boundsY;
    protected int boundsWidth;
    protected int boundsHeight;

    /**
     * Fixed at 9; read does not change it.
     */
    private int headerSize = 9;
    private int fileLength;
    private int objectCount;
    private int maxRecordSize;
    private int numberOfParams;

    public WmfHeader() {
    }
    
    public int getType() {
        return 1;
    }

    @Override
    public int getHeaderSize() {
       return headerSize;
    }

    @Override
    public int getFileLength() {
        return fileLength;
    }

    @Override
    public int getObjectCount() {
        return objectCount;
    }

    @Override
    public int getMaxRecordSize() {
        return maxRecordSize;
    }

    @Override
    public int getNumberOfParams() {
        return numberOfParams;
    }

    @Override
    public Rectangle getBounds() {
        return new Rectangle(boundsX, boundsY, boundsWidth, boundsHeight);
    }

    @Override
    public Rectangle getFrameBounds() {
        return getBounds();
    }

    @Override
    public double getScaleX() {
        return 1.0;
    }

    @Override
    public double getScaleY() {
        return 1.0;
    }

    @Override
    public boolean read(WmfReader reader) {
        try {

            // The fields are read in a fixed order: length, object count, max record size,
            // parameter count, then two skipped bytes. Changing that order shifts every later
            // field.
            this.fileLength = reader.readUnsignedShort();
            this.objectCount = reader.readInt();
            this.maxRecordSize = reader.readUnsignedShort();
            this.numberOfParams = reader.readInt();
            reader.skip(2);
            // The scan runs only when both width and height are below 1. A header with either side
            // positive keeps its bounds and skips the scan.
            if (boundsWidth < 1 && boundsHeight < 1) {
                boundsWidth = 400;
                boundsHeight = 300;
                int offset = reader.position();
                boolean hard = true;
                // The record size counts 16-bit words, so doubling it gives bytes; e.g. a size of
                // 5 means a 10-byte record.
                int length = reader.readInt() * 2;
                int func = reader.readUnsignedShort();
                // A function code of 0 ends the scan. The first extent record replaces the
                // defaults outright, and later ones can only enlarge them by keeping the largest
                // absolute value per side. Example: extents read as height 200, width 300, then
                // height 400, width 250 give 300 wide and 400 high.
                while (func != 0) {
                    // META_SETWINDOWEXT
                    if (func == 524) {
                        boundsHeight = Math.max(hard ? 0 : boundsHeight, Math.abs(reader.readShort()));
                        boundsWidth = Math.max(hard ? 0 : boundsWidth, Math.abs(reader.readShort()));
                        hard = false;
                    }

                    // Six bytes of the record, its size and function fields, have already been
                    // read (ten with the two extent values); the rest is skipped.
                    reader.skip(length - (func == 524 ? 10 : 6));
                    length = reader.readInt() * 2;
                    func = reader.readUnsignedShort();
                }

                // Seeking back to the saved offset leaves the reader just after the header fields,
                // as it was before the scan.
                reader.seek(offset);
            }

            return true;
        } catch (IOException ex) {
            // On an IOException read returns false, and any fields already set stay set.
            return false;
        }
    }
}
