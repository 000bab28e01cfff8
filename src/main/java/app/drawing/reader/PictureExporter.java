/*
 * Extracts one embedded picture record from a DataStream and writes its payload to a numbered file
 * named from filePrefix and fileCounter. readImage first parses the record header with readHeader,
 * which sets type, subType, length, compressed and the point size. exportImage then picks an
 * extension from those fields, opens the output through BitFlags and copies the payload, putting a
 * generated 14-byte BMP file header in front for type 8. saveImage skips header parsing and
 * exports with a type and length supplied by the caller. The fields hold the state of the latest
 * record only, so the getters reflect the last call, and reset clears them between records.
 */
package app.drawing.reader;

import app.core.io.DataStream;
import app.office.color.BitFlags;
import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.system.AppContext2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class PictureExporter
{
    /**
     * Set from the record header of types 2, 3 and 4 only; -1 means unknown or non-positive.
     */
    private float widthPoints = -1; // point

    private float heightPoints = -1;

    /**
     * Picture kind code set by readHeader or saveImage. exportImage switches on it and sets it to
     * 0 when nothing usable was written, and readImage returns it.
     */
    private int type;

    /**
     * For type 7 this is the header byte minus 0xc4, otherwise -1. Values 0 to 0x30 make
     * exportImage write nothing.
     */
    private int subType;

    private String path;

    /**
     * Payload byte count. readHeader subtracts the header bytes past the first 8, and isGifStream
     * may shrink it to one embedded chunk.
     */
    private int length;

    /**
     * Zero selects the .emz/.wmz naming and the clamped copyBytes path for types 2, 3 and 4.
     */
    private byte compressed;

    public static Hashtable cache = new Hashtable();

    public PictureExporter(String filePrefix)
    {
        super();
        this.filePrefix = filePrefix;
    }

    // 图片输出文件名前缀
    public String filePrefix;

    /**
     * Incremented each time exportImage builds a file name, even when that file already exists, so
     * each attempt gets a new number.
     */
    public int fileCounter;

    /**
     * Returns the detected type, or 0 for a non-positive length or a negative start. Passing n = 0
     * makes type-6 data actually get probed for its signature.
     */
    public int readImage(DataStream in, int start, int length, Document2 pdAdapter) throws IOException
    {
        // Resetting path first means a skipped export leaves no stale name from the previous
        // record.
        path = "";
        if (length > 0 && start >= 0)
        {
            in.seekTo(start);
            readHeader(in);

            exportImage(in, 0, pdAdapter);
            // readVarInt is treated here, as in copyBytes, as the logical end of the stream. If
            // the record ends before it, the stream is moved to the record end, so the next read
            // starts at the following record however many bytes the export consumed.
            if (start + length < in.readVarInt())
            {
                in.seekTo(start + length);
            }
            return this.type;
        }

        return 0;
    }

    /**
     * The caller supplies type and payload length, and the stream must already sit at the payload.
     * n = -1 lets type 1 be written as .bmp and makes type 6 be named .gif without probing.
     */
    public void saveImage(DataStream in, int start, int length, int type) throws IOException
    {
        path = "";
        if (length == 0 || start < 0)
        {
            return;
        }

        in.seekTo(start);
        this.type = type;
        this.length = length;
        exportImage(in, -1, null);

        if (start + length < in.readVarInt())
        {
            in.seekTo(start + length);
        }
    }

    /**
     * Types 7 and 8 bypass the length check. A type-7 record whose subType is 0 to 0x30 stays type
     * 7 with no file; any other becomes type 8. Other types outside 2..8 return unchanged, and a
     * non-positive length sets type 0.
     */
    private void exportImage(DataStream in, int n, Document2 pdAdapter) throws IOException
    {
        if (this.type == 7 || this.type == 8)
        {
            if (this.subType >= 0 && this.subType <= 0x30)
            {
                return;
            }
            this.subType = -1;
            this.type = 8;
        }
        else
        {
            if (this.type < 2 || this.type > 8)
            {
                return;
            }

            if (this.length <= 0) {
                this.type = 0;
                return;
            }
        }

        boolean isPS = false;
        String ext = ".png";
        switch (this.type)
        {
            case 1: // bmp
                if (n == -1)
                {
                    ext = ".bmp";
                } else {
                    return;
                }
                break;
            case 2: // emf
                if (compressed == 0)
                {
                    ext = ".emz";
                } else	{
                    ext = ".emf";
                }
                break;
            case 3: // wmf
                if (compressed == 0)
                {
                    ext = ".wmz";
                } else	{
                    ext = ".wmf";
                }
                break;
            case 4: // pict
                ext = ".pict";
                break;
            case 5: // jpg
                isPS = isPhotoshop(in);
                ext = ".jpg";
                break;
            case 6:// gif 或 png
                try
                {
                    // Probing can throw on a short stream; any failure falls back to .png.
                    if (isGifStream(in, n))
                    {
                        ext = ".gif";
                    }
                    else
                    {
                        ext = ".png";
                    }
                }
                catch (Exception ex)
                {
                    ext = ".png";
                }
                break;
            case 8: // DIB
                ext = ".dib";
                break;
            default:
                return;
        }
        // Example: prefix "img", counter 3 and a GIF payload give img3.gif and leave the counter
        // at 4.
        String p = this.filePrefix + this.fileCounter++ + ext;
        File f = new File(p);
        path = f.getAbsolutePath();

        // An existing file is kept as it is and its path still reported, without reading the
        // payload.
        if (f.exists())
        {
            return;
        }

        try
        {
            DataStream	out = BitFlags.openStream(path, "rw", false);
            // With compressed == 0, copyBytes clamps the copy to the bytes left before the logical
            // end. It returns true, so type stays unchanged there.
            if ((this.type == 2) || (this.type == 3) || (this.type == 4))// emf	wmf	pict
            {
                if (compressed == 0)
                {
                    if (!copyBytes(out, in, this.length))
                    {
                        type = 0;
                    }
                }
                else {
                    DocumentFileKit.copyBytesChunk(in, out, this.length);
                }
            }
            else if (this.type == 8) // bmp
            {
                // createBmpHeader reads the info header and rewinds, so the copy below writes the
                // info header and pixels after the 14 generated bytes.
                byte[] bmpHead = createBmpHeader(in);
                out.writeByteArray(bmpHead);
                if(isPS)
                {
                    out.writeLengthPrefix(-520103681);
                    out.writeMark(4096);
                    out.writeLengthPrefix(1179207242);
                    out.writeZeros(10);
                }
                DocumentFileKit.copyBytesChunk(in, out, this.length);
            }
            else
            {
                if(isPS)
                {
                    out.writeLengthPrefix(-520103681);
                    out.writeMark(4096);
                    out.writeLengthPrefix(1179207242);
                    out.writeZeros(10);
                }
                DocumentFileKit.copyBytesChunk(in, out, this.length);
            }
            out.flushStream();
        }
        catch (Exception ex)
        {
            // Any write error ends the export silently, and path keeps the name already computed.
            return;
        }

        if (this.type != 0)
        {
            // An empty output file makes the record count as type 0 unless
            // AppContext2.keepEmptyFiles is set.
            if (f.length() == 0 && !AppContext2.keepEmptyFiles)
            {
                this.type = 0;
            }
        }
    }

    /**
     * Compares the leading bytes with a fixed marker and the text Photoshop, and restores startPos
     * on a mismatch. On a match it scans the first half of the payload for a pair of markers. When
     * found, it moves back 10 bytes to where the first marker began, so the following copy starts
     * there; otherwise startPos is restored. Exceptions during the scan are ignored.
     */
    private boolean isPhotoshop(DataStream in) throws IOException
    {
        int startPos = in.available();
        int minLen = startPos + this.length / 2;
        try
        {
            // JPEG 文件头 FF D8 FF ED，其后为 Photoshop 标记
            if (in.readCount() != -301999873 || in.readUnsignedShort() != 48147
                    || !in.readString(9, 0).equals("Photoshop"))
            {
                in.seekTo(startPos);
                return false;
            }
            in.seekTo(startPos);

            // 查找内嵌的 JFIF 段，找到后定位到其起始处
            while (in.available() < minLen)
            {
                if(in.readCount() == -520103681)
                {
                    in.skipBytes(2);
                    if(in.readCount() == 1179207242)
                    {
                        in.seekTo(in.available() - 10);
                        return false;
                    }
                    in.skipBytes(2);
                }
            }
        }
        catch(Exception ex)
        {
        }
        in.seekTo(startPos);
        return false;
    }

    /**
     * The stream is left at start + offset, the first payload byte, whatever was read in between.
     */
    private void readHeader(DataStream stream) throws IOException
    {
        this.compressed = 0;
        this.subType = -1;
        int offset = 8;
        int linear = 0;
        int start = stream.available();

        linear = stream.readUnsignedShort();
        int paletteMode = stream.readUnsignedShort();
        this.length = stream.readCount();

        // 第 4 位决定头部长度为 32 或 16 字节
        boolean flyPalette = (linear >> 4 & 1) == 1;

        // offset starts at 8 for the two shorts and the count read above.
        offset += flyPalette?32:16;

        // rh is bits 4 to 15 of the first short. A type matches if rh or the second short has one
        // of the listed values, checked in order, and anything unmatched becomes type 1.
        int rh = (linear & 0xfff0) >> 4;
        if (rh == 0x216|| paletteMode == 0xF01B)
        {
            this.type = 3; // wmf
        }
        else
        {
            if (rh == 0x3d4 || paletteMode == 0xf01a)
            {
                this.type = 2; // emf
            }
            else
            {
                if (rh == 0x542 || paletteMode == 0xf01c)
                {
                    this.type = 4; // pict
                }
                else
                {
                    if (rh == 0x46a || paletteMode == 0xf01d
                            || rh == 0x6e2 && paletteMode == 0xf02a
                            || rh == 0x6e4 && paletteMode == 0xf029)
                    {
                        this.type = 5; // jpg
                    }
                    else
                    {
                        if (rh == 0x6e0 || paletteMode == 0xf01e)
                        {
                            this.type = 6; // gif 或 png
                        }
                        else
                        {
                            if (rh == 0x7a8 || paletteMode == 0xf01f)
                            {
                                this.type = 7;
                            }
                            else
                            {
                                this.type = 1;
                            }
                        }
                    }
                }
            }
        }

        if (this.type == 2 || this.type == 3 || this.type == 4) // emf / wmf / pict
        {
            // Skips the extra header plus 12 more bytes to reach the two size values.
            stream.skipBytes(offset + 12);
            int a0 = stream.readCount();
            int b0 = stream.readCount();
            // 把单位转换为点
            this.widthPoints = a0 / 9507.126f;
            this.heightPoints = b0 / 9507.126f;
            if (this.widthPoints <= 0) {
                this.widthPoints = -1;
            }
            if (this.heightPoints <= 0) {
                this.heightPoints = -1;
            }
            stream.skipBytes(4);
            this.compressed = stream.readByte();
            // The final seek is absolute from start, so offset alone decides where the payload
            // begins, independent of the bytes actually read above.
            offset += 34;

        }
        else
        {
            if (this.type == 7)
            {
                // Reads the byte right after a 16-byte extra header (8 + 16); the value 255 turns
                // the record into type 8.
                stream.seekTo(start + 24);
                this.subType = stream.readByte() & 0xff;
                if (this.subType != 255)
                {
                    this.subType -= 0xc4;
                }
                else{
                    this.type = 8; // dib
                    this.subType = -1;
                }
                offset += 1;
            }
            else
            {
                offset += 1;
            }

        }

        stream.seekTo(start + offset);

        // length first counted everything after the first 8 bytes, and subtracting offset - 8
        // leaves only the payload. Example: bit 4 clear and type 5 give offset = 8 + 16 + 1 = 25,
        // so a count of 1000 becomes 983.
        this.length -= offset - 8;
    }

    /**
     * Returns true without reading when n is negative. Otherwise it compares the first two shorts
     * with fixed values and rewinds on a match. For the second signature it walks chunks from
     * start + 33: a big-endian length, a 4-byte tag, then the data and four more bytes. One tag
     * skips 11 bytes, sets length to the rest of that chunk and returns true there. Another tag,
     * or a chunk running past the payload, ends the walk and the method rewinds and returns false.
     */
    private boolean isGifStream(DataStream in, int n) throws IOException
    {
        if (n < 0)
        {
            return true;
        }

        int start = in.available();
        int endOfStream = start + this.length;
        short a = in.readShort();
        short b = in.readShort();
        if (a == 0x4947 || b == 0x3846)
        {
            in.seekTo(start);
            return true;
        }
        else
        {
            if (a == 0x5089 && b == 0x474e && in.readShort() == 0xa0d && in.readShort() == 0xa1a)
            {
                in.seekTo(start + 33);

                while (in.available() < endOfStream)
                {
                    int headlen = (in.readByte() & 0xff) << 24;
                    headlen |= (in.readByte() & 0xff) << 16;
                    headlen |= (in.readByte() & 0xff) << 8;
                    headlen |= (in.readByte() & 0xff);

                    byte a1 = in.readByte();
                    byte a2 = in.readByte();
                    byte a3 = in.readByte();
                    byte a4 = in.readByte();

                    if (a1 == 0x6d && a2 == 0x73 && a3 == 0x4f
                            && a4 == 0x47)
                    {
                        headlen -= 11;
                        in.skipBytes(11);
                        this.length = headlen;
                        return true;
                    }
                    if (a1 == 0x49 && a2 == 0x45 && a3 == 0x4e
                            && a4 == 0x44)
                    {
                        break;
                    }
                    if (headlen + in.available() > endOfStream)
                    {
                        break;
                    }

                    in.skipBytes(headlen + 4);
                }
            }
        }

        in.seekTo(start);
        return false;
    }

    /**
     * Builds the BMP file header for a DIB payload: the total size is length + 14, and the pixel
     * offset comes from the info-header size, bit depth and colour count. A 12-byte info header
     * takes its colour count from two shorts at sharedRef + 32. The stream is rewound to sharedRef
     * before returning.
     */
    private byte[] createBmpHeader(DataStream stream) throws IOException
    {
        int n = this.length;
        long offBits = 0;
        int sharedRef = stream.available();
        long header = stream.readLong();
        int width = 0;
        int heigh = 0;
        if (header == 12)
        {
            stream.skipBytes(4);
        }
        else
        {
            width = (int) stream.readLong();
            heigh = (int) stream.readLong();
        }

        short plane = stream.readShort();
        short bitCount = stream.readShort();
        if (header != 12)
        {
            stream.skipBytes(4);
            int biClrUsed = (int) stream.readLong();
            if (biClrUsed != 0)
            {
                if (bitCount == 24)
                {
                    offBits = 54;
                }
                else
                {
                    // With a nonzero colour count and a depth other than 24, the offset is the
                    // payload length minus that count plus the 14 header bytes.
                    offBits = n - biClrUsed + 14;
                }
            }
            else
            {
                stream.skipBytes(8);
                biClrUsed = (int) stream.readLong();
                // A 1-bit image with no colour count gets 2 entries when one bit per pixel nearly
                // fills the payload. Example: width 100 and height 80 give a = 1000; with n =
                // 1100, 1000 < 1100 and 2000 > 1100, so offBits = 54 + 4 * 2 = 62.
                if (header == 40 && plane == 1 && bitCount == 1
                        && biClrUsed == 0)
                {
                    int a = (width * heigh) / 8;
                    if (a < n && 2 * a > n)
                    {
                        biClrUsed = 2;
                    }
                }
                offBits = bitCount <= 8 ? 54 + 4 * biClrUsed
                        : 54;
            }
        }
        else
        {
            stream.seekTo(sharedRef + 32);
            int b0 = stream.readUnsignedShort() | stream.readUnsignedShort() << 16;
            offBits = bitCount <= 8 ? 54 + 4 * b0 : 54;
        }
        stream.seekTo(sharedRef);
        byte[] bmpHead = new byte[14];
        bmpHead[0] = 0x42; // B
        bmpHead[1] = 0x4D; // M
        n = n + 14;
        // Size and offset are stored little-endian, and bytes 6 to 9 stay zero.
        bmpHead[2] = (byte) (n & 0xff);
        bmpHead[3] = (byte) (((n & 0xff00) >> 8) & 0xff);
        bmpHead[4] = (byte) (((n & 0xff0000) >> 16) & 0xff);
        bmpHead[5] = (byte) (((n & 0xff000000) >> 24) & 0xff);
        bmpHead[10] = (byte) (offBits & 0xff);
        bmpHead[11] = (byte) ((offBits >> 8) & 0xff);
        bmpHead[12] = (byte) ((offBits >> 16) & 0xff);
        bmpHead[13] = (byte) ((offBits >> 24) & 0xff);

        return bmpHead;
    }

    /**
     * Clamps size to the bytes between the current position and the value from readVarInt, so a
     * short stream copies only what remains; always returns true.
     */
    public static boolean copyBytes(DataStream dst, DataStream in, int size) throws IOException
    {
        int logicSize = in.readVarInt();
        int available = logicSize - in.available();
        if (available < size)
        {
            size = available;
        }
        DocumentFileKit.copyBytesChunk(in, dst, size);
        return true;
    }

    /**
     * Same clamping as copyBytes, but reads into dst starting at off; always returns true.
     */
    public static boolean copyBytesToArray(byte[] dst, DataStream in, int size, int off) throws IOException
    {
        int logicSize = in.readVarInt();
        int available = logicSize - in.available();
        if (available < size)
        {
            size = available;
        }
        DocumentFileKit.readChunkInto(in, dst, size, off);
        return true;
    }

    /**
     * Returns the last export path when set. After reset or release it instead makes sure a
     * one-byte noPicture.txt exists in the BitFlags temp directory and returns that path. If
     * creating it fails, the error is logged and the path is still returned.
     */
    public String getPlaceholderPath()
    {
        if (this.path != null)
        {
            return this.path;
        }
        String p = BitFlags.getTempDir();
        p = p.concat("noPicture.txt");
        try
        {
            File f = new File(p);
            FileOutputStream out;
            if (!f.exists())
            {
                f = new File(p);
                out = new FileOutputStream(f);
                out.write(0);
                out.close();
            }
        }
        catch (IOException ex)
        {
            ObjectLayouter.logException(ex);
        }
        return p;
    }

    public int getSubType()
    {
        return subType;
    }

    protected float getWidthPoints()
    {
        return this.widthPoints;
    }

    protected float getHeightPoints()
    {
        return this.heightPoints;
    }

    /**
     * Clears per-record state; subType goes to 0 here, while readHeader uses -1. fileCounter and
     * filePrefix are kept, so numbering continues.
     */
    public void reset()
    {
        this.path = null;
        this.widthPoints = -1;
        this.heightPoints = -1;
        this.type = 0;
        this.subType = 0;
        this.length = 0;
        this.compressed = 0;
    }


    /**
     * Clears path and filePrefix; the counter and the parsed values are left as they are.
     */
    public void release()
    {
        this.path = null;
        this.filePrefix = null;
    }

}
